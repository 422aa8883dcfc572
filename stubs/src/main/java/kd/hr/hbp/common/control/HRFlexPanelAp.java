// Stand-in for the host platform: the HR base platform's builder of a flex panel's metadata.
package kd.hr.hbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class HRFlexPanelAp {

    public static class Builder extends HRControlAp.Builder<FlexPanelAp, Builder> {

        public Builder(String key) {
            super(new FlexPanelAp(), key);
        }

        public Builder setDirection(String direction) {
            ap.setDirection(direction);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            ap.setWrap(wrap);
            return this;
        }

        public Builder setJustifyContent(String justifyContent) {
            ap.setJustifyContent(justifyContent);
            return this;
        }

        public Builder setAlignItems(String alignItems) {
            ap.setAlignItems(alignItems);
            return this;
        }

        public Builder setAlignContent(String alignContent) {
            ap.setAlignContent(alignContent);
            return this;
        }

        public Builder setCollapsible(boolean collapsible) {
            ap.setCollapsible(collapsible);
            return this;
        }

        public Builder setOverflow(String overflow) {
            ap.setOverflow(overflow);
            return this;
        }
    }
}
