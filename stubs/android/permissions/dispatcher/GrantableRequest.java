/* Stand-in for the PermissionsDispatcher library (not served here). */
package permissions.dispatcher;

public interface GrantableRequest extends PermissionRequest {

    void grant();
}
