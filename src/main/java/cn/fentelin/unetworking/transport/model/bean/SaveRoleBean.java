/*
 * Mutable holder for a role assignment made of type, share target, role id and optional name,
 * filled through one of three constructors and changed later through setters.
 */
package cn.fentelin.unetworking.transport.model.bean;

public class SaveRoleBean {

    private int type;
    private int shareTo;
    private String name;
    //当前角色权限
    private int roleId = 15;

    public SaveRoleBean(int type,int shareTo,int roleId,String name){
        this.type = type;
        this.shareTo = shareTo;
        this.roleId = roleId;
        this.name = name;
    }

    public SaveRoleBean(int type,int shareTo,int roleId){
        this.type = type;
        this.shareTo = shareTo;
        this.roleId = roleId;
    }

    /**
     * Leaves name null and roleId at its default of 15.
     */
    public SaveRoleBean(int type,int shareTo){
        this.type = type;
        this.shareTo = shareTo;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getShareTo() {
        return shareTo;
    }

    public void setShareTo(int shareTo) {
        this.shareTo = shareTo;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
