/*
 * One main-menu entry: either a selectable item with a description, icon, action and free-use
 * limit, or a section header with only a title.
 */
package uk.zalvero.habitspro.data;

public class MenuItem {

    public String title;
    public String description;
    public String icon;
    public int freeLimit;
    private Actionable action;
    private Boolean isSection;

    public MenuItem(String title, String description, String icon, Actionable action, int freeLimit) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.action = action;
        this.isSection = false;
        this.freeLimit = freeLimit;
    }

    /**
     * Section headers leave freeLimit at 0 and have no action.
     */
    public MenuItem(String title) {
        this.title = title;
        this.description = null;
        this.icon = null;
        this.isSection = true;
        this.action = null;
    }

    public boolean isSection() {
        return isSection;
    }

    /**
     * Does nothing for section headers, because their action is null.
     */
    public void runAction() {
        if (action != null) {
            action.selectMenuItem();
        }
    }
}
