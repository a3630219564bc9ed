/* Stand-in for the PermissionsDispatcher library (not served here). */
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
