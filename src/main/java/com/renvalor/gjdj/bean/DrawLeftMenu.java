package com.renvalor.gjdj.bean;

import com.renvalor.gjdj.util.JsonUtils;

import java.util.List;

/**
 * The game menus of the guess board, each with its sub menus, and the number of matches over all
 * of them.
 */
public class DrawLeftMenu {
    /**
     * Comes from the server as is; it is not summed from the menus here.
     */
    private int totalMatchNum;
    private List<MenuItemModel> menus;

    public int getTotalMatchNum() {
        return totalMatchNum;
    }

    public List<MenuItemModel> getMenus() {
        return menus;
    }

    /**
     * Static so a menu entry can be built on its own, as the "all" entry is. subMenu is read
     * without a null check, so the server sends an empty list for a menu without sub menus.
     */
    public static class MenuItemModel {
        /**
         * Only id, name, match count and sub menus have setters. An entry built in code keeps
         * menuImg null and menuType 0.
         */
        private int menuId;
        private String menuName;
        private String menuImg;
        private int menuType;
        private int matchNum;// 比赛数量
        /**
         * Same type as the parent, so sub menus can hold sub menus of their own.
         */
        private List<MenuItemModel> subMenu;

        public int getMenuId() {
            return menuId;
        }

        public void setMenuId(int menuId) {
            this.menuId = menuId;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public String getMenuImg() {
            return menuImg;
        }

        public int getMenuType() {
            return menuType;
        }

        public int getMatchNum() {
            return matchNum;
        }

        public void setMatchNum(int matchNum) {
            this.matchNum = matchNum;
        }

        public List<MenuItemModel> getSubMenu() {
            return subMenu;
        }

        public void setSubMenu(List<MenuItemModel> subMenu) {
            this.subMenu = subMenu;
        }
    }

    public String toJsonString() {
        return JsonUtils.toJson(this);
    }

    public static DrawLeftMenu parseFromJson(String json) {
        return JsonUtils.fromJson(json, DrawLeftMenu.class);
    }
}
