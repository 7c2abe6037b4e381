/*
 * A serializable settings object filled through chained Builder setters.
 */
package cn.lanvevia.yxtea.util;

import java.io.Serializable;

/**
 * Options of a SubjectFragment: title, type (1 full list, 2 the teacher's majors, 4 edit majors)
 * and which extra entries are shown.
 */
public class SubjectOption implements Serializable {
    public static final String TAG = SubjectOption.class.getSimpleName();

    public String title;
    public int type;
    /**
     * On unless the builder turns it off.
     */
    public boolean showSetting = true;
    /**
     * The builder has no setter for this, so it stays false unless the field is set directly.
     */
    public boolean showNoLimit;
    public boolean showOther;

    public static class Builder {
        private final SubjectOption option = new SubjectOption();

        public Builder setTitle(String title) {
            option.title = title;
            return this;
        }

        public Builder setType(int type) {
            option.type = type;
            return this;
        }

        public Builder setShowSetting(boolean showSetting) {
            option.showSetting = showSetting;
            return this;
        }

        public Builder setShowOther(boolean showOther) {
            option.showOther = showOther;
            return this;
        }

        public SubjectOption build() {
            // Returns the builder's own instance, so setters called after build still change it.
            return option;
        }
    }
}
