// Stand-in for HiPermission (not served by any registry): what HiPermission reports.
package me.weyye.hipermission;

public interface PermissionCallback {
    /** The request dialog was closed without asking. */
    void onClose();

    /** Every permission was granted already or the system answered for each. */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
