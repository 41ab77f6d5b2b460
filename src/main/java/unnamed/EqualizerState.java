/*
 * Holds one colour theme. Most members are int colours with matching accessors, plus an id, a
 * title, a selected flag and a background string. Two lists are also built as a side effect: the
 * home tile setters append to homeTileColors and the add*Color methods append to homeMenuColors. A
 * colour's index in each list depends only on the order in which the filling code calls these
 * methods. Nothing resets either list, so calling a setter twice leaves two entries.
 */
package unnamed;

import java.util.ArrayList;

/**
 * One theme's colours and background, filled by DbQueries.getThemes from a row of the themes
 * table. Prefs.saveState reads the main, dark, accent, body, headline, icon and home icon colours
 * from it and stores them as color preferences.
 */
public class EqualizerState {
    private int id;
    private int mainColorDark;
    private int headlineColor;
    private int accentColor;
    private int bodyColor;
    private int homeArtistColor;
    private int homeAlbumColor;
    private int homeRecentColor;
    private int homePlaylistColor;
    private int iconColor;
    private int gridItemColor;
    private int dividerColor;
    private int overlayColor;
    private int gridIconColor;
    private int gridHeadlineColor;
    private int gridBodyColor;
    private int homeHeadlineColor;
    private int homeBodyColor;
    private int homeIconColor;
    private int floatingButtonTextColor;
    private int overlayTextColor;
    private boolean selected;
    private String background;
    private String title;

    private int homeAllSongColor;

    /**
     * The four home menu tiles (sleep, equalizer, theme, share): each addHome*Color method appends
     * to this one list in call order, with nothing recording which tile each entry was.
     */
    private ArrayList<Integer> homeMenuColors = new ArrayList<Integer>();
    /**
     * The home tiles: only setHomeAllSongColor (twice, as all songs and hot share a colour) and
     * setHomeArtistColor to setHomePlaylistColor append here. The other setters change the field
     * alone.
     */
    private ArrayList<Integer> homeTileColors = new ArrayList<Integer>();

    /**
     * Every int starts at 0, the strings at null and both lists empty, and they stay so until set.
     */
    public EqualizerState(){}

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public int getMainColorDark() {
        return mainColorDark;
    }

    public void setMainColorDark(int mainColorDark) {
        this.mainColorDark = mainColorDark;
    }

    public int getHeadlineColor() {
        return headlineColor;
    }

    public void setHeadlineColor(int headlineColor) {
        this.headlineColor = headlineColor;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public void setBodyColor(int bodyColor) {
        this.bodyColor = bodyColor;
    }

    public int getHomeAllSongColor() {
        return homeAllSongColor;
    }

    /**
     * This one call adds two entries. With the order all songs, artist, album, recent and
     * playlist, the tile list reads [all, all, artist, album, recent, playlist], six entries from
     * five calls.
     */
    public void setHomeAllSongColor(int homeAllSongColor) {
        this.homeAllSongColor = homeAllSongColor;
        // Removing either add shifts every later tile colour down one index.
        homeTileColors.add(homeAllSongColor);
        homeTileColors.add(homeAllSongColor);
    }

    public int getHomeArtistColor() {
        return homeArtistColor;
    }

    /**
     * A second call appends another entry instead of replacing the first, while the field keeps
     * only the last value.
     */
    public void setHomeArtistColor(int homeArtistColor) {
        this.homeArtistColor = homeArtistColor;
        homeTileColors.add(homeArtistColor);
    }


    public int getHomeAlbumColor() {
        return homeAlbumColor;
    }

    /**
     * Appends like setHomeArtistColor, so its list position follows call order.
     */
    public void setHomeAlbumColor(int homeAlbumColor) {
        this.homeAlbumColor = homeAlbumColor;
        homeTileColors.add(homeAlbumColor);
    }

    public int getHomeRecentColor() {
        return homeRecentColor;
    }

    /**
     * Appends like the other home tile setters, so its list position follows call order.
     */
    public void setHomeRecentColor(int homeRecentColor) {
        this.homeRecentColor = homeRecentColor;
        homeTileColors.add(homeRecentColor);
    }

    /**
     * Same effect as addHomeEqualizerColor, addHomeThemeColor and addHomeShareColor.
     */
    public void addHomeSleepColor(int color){
        homeMenuColors.add(color);
    }

    public int getMainColor() {
        return mainColor;
    }

    /**
     * Must be called for saveState to store a real main colour; otherwise 0 is written.
     */
    public void setMainColor(int mainColor) {
        this.mainColor = mainColor;
    }

    /**
     * Declared after its accessors and defaults to 0 until setMainColor is called.
     */
    private int mainColor;

    /**
     * Returns the live list, so changes made by a caller alter this object. With sleep, equalizer,
     * theme and share added in that order, get(1) is the equalizer colour.
     */
    public ArrayList<Integer> getHomeMenuColors() {
        return homeMenuColors;
    }

    public void addHomeEqualizerColor(int color){
        homeMenuColors.add(color);
    }

    /**
     * Returns the live list, not a copy; its length is one more than the number of tile setter
     * calls when all songs was set once.
     */
    public ArrayList<Integer> getHomeTileColors() {
        return homeTileColors;
    }

    public void addHomeThemeColor(int color){
        homeMenuColors.add(color);
    }

    public void addHomeShareColor(int color){
        homeMenuColors.add(color);
    }

    public int getHomePlaylistColor() {
        return homePlaylistColor;
    }

    /**
     * Appends like the other home tile setters, so its list position follows call order.
     */
    public void setHomePlaylistColor(int homePlaylistColor) {
        this.homePlaylistColor = homePlaylistColor;
        homeTileColors.add(homePlaylistColor);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getIconColor() {
        return iconColor;
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public int getOverlayTextColor() {
        return overlayTextColor;
    }

    public void setOverlayTextColor(int overlayTextColor) {
        this.overlayTextColor = overlayTextColor;
    }

    public int getGridItemColor() {
        return gridItemColor;
    }

    public void setGridItemColor(int gridItemColor) {
        this.gridItemColor = gridItemColor;
    }

    public int getOverlayColor() {
        return overlayColor;
    }

    public void setOverlayColor(int overlayColor) {
        this.overlayColor = overlayColor;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDividerColor() {
        return dividerColor;
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
    }

    public String getBackground() {
        return background;
    }

    /**
     * Prefs.saveState writes this to the themes key only when asked to save the background.
     */
    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * gridIconColor has a setter only, so its value cannot be read back through this class.
     */
    public void setGridIconColor(int gridIconColor) {
        this.gridIconColor = gridIconColor;
    }

    public int getGridHeadlineColor() {
        return gridHeadlineColor;
    }

    public void setGridHeadlineColor(int gridHeadlineColor) {
        this.gridHeadlineColor = gridHeadlineColor;
    }

    public int getGridBodyColor() {
        return gridBodyColor;
    }

    public void setGridBodyColor(int gridBodyColor) {
        this.gridBodyColor = gridBodyColor;
    }

    public int getHomeHeadlineColor() {
        return homeHeadlineColor;
    }

    public void setHomeHeadlineColor(int homeHeadlineColor) {
        this.homeHeadlineColor = homeHeadlineColor;
    }

    public int getHomeBodyColor() {
        return homeBodyColor;
    }

    public void setHomeBodyColor(int homeBodyColor) {
        this.homeBodyColor = homeBodyColor;
    }

    public int getHomeIconColor() {
        return homeIconColor;
    }

    public void setHomeIconColor(int homeIconColor) {
        this.homeIconColor = homeIconColor;
    }

    public int getFloatingButtonTextColor() {
        return floatingButtonTextColor;
    }

    public void setFloatingButtonTextColor(int floatingButtonTextColor) {
        this.floatingButtonTextColor = floatingButtonTextColor;
    }
}
