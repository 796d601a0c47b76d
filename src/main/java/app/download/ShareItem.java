/*
 * Holds one entry of a share list: a package name, a color value, an icon resource, a label and
 * the ShareTarget to launch. Builder gathers the values through chained setters, and build()
 * copies them into a new ShareItem. Any value never set stays null or 0. The fields are public and
 * can still be changed after building.
 */
package app.download;

public class ShareItem {

    public String packageName;
    public int colorRes;
    public int iconRes;
    public String label;
    public ShareTarget target;

    /**
     * Only Builder.build() reaches this constructor, which copies each builder field once; later
     * changes to the builder do not affect this item.
     */
    private ShareItem(Builder builder) {
        packageName = builder.packageName;
        colorRes = builder.colorRes;
        iconRes = builder.iconRes;
        label = builder.label;
        target = builder.target;
    }

    public static final class Builder {
        private String packageName;
        private int colorRes;
        private int iconRes;
        private String label;
        private ShareTarget target;

        public Builder() {
        }

        public Builder setPackageName(String val) {
            packageName = val;
            return this;
        }

        public Builder setColor(int val) {
            colorRes = val;
            return this;
        }

        public Builder setIcon(int val) {
            iconRes = val;
            return this;
        }

        public Builder setLabel(String val) {
            label = val;
            return this;
        }

        public Builder setTarget(ShareTarget val) {
            target = val;
            return this;
        }

        public ShareItem build() {
            return new ShareItem(this);
        }
    }


}
