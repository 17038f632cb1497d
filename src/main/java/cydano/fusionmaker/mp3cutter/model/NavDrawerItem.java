/*
 * Mutable pair of a title string and a notify flag, with getters and setters. The no-argument
 * constructor leaves title null and showNotify false until the setters run.
 */
package cydano.fusionmaker.mp3cutter.model;

public class NavDrawerItem
{
    private boolean showNotify;
    private String title;

    public NavDrawerItem()
    {
    }

    public NavDrawerItem(boolean showNotify, String title)
    {
        this.showNotify = showNotify;
        this.title = title;
    }

    public String getTitle()
    {
        return this.title;
    }

    public boolean isShowNotify()
    {
        return this.showNotify;
    }

    public void setShowNotify(boolean showNotify)
    {
        this.showNotify = showNotify;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }
}
