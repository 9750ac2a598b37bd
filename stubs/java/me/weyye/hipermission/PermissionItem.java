// Stand-in for HiPermission (not served by any registry): one permission to ask for, with the
// name and icon the request dialog shows.
package me.weyye.hipermission;

public class PermissionItem {
    public final String permission;
    public final String name;
    public final int icon;

    public PermissionItem(String permission, String name, int icon) {
        this.permission = permission;
        this.name = name;
        this.icon = icon;
    }
}
