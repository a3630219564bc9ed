/* Stand-in for the ImageFileSelector library (not served here): why no image came back. */
package com.sw926.imagefileselector;

public enum ErrorResult {
    CANCELED,
    ERROR
}
