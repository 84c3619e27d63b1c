package com.galribex.natives;

import com.galribex.config.Ration;

/**
 * Plain holder for one native ad. Fields stay null or 0 until set, and nothing is validated.
 */
public class NativeAdInfo
{
    private Ration ration;
    private Object origin;
    private String id;
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private int iconWidth;
    private int iconHeight;

    public Ration getRation() { return ration; }
    public void setRation(Ration ration) { this.ration = ration; }
    public Object getOrigin() { return origin; }
    public void setOrigin(Object origin) { this.origin = origin; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public int getIconWidth() { return iconWidth; }
    public void setIconWidth(int iconWidth) { this.iconWidth = iconWidth; }
    public int getIconHeight() { return iconHeight; }
    public void setIconHeight(int iconHeight) { this.iconHeight = iconHeight; }
}
