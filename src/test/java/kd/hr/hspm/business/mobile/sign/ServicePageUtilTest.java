/*
 * Checks ServicePageUtil's layout builders, form-opening helpers and control setters against stub
 * views and the metadata maps that createControl returns. The first test builds a flex panel, a
 * label and a vector icon and reads their maps back, showing that null or empty arguments leave
 * their keys out. The second opens three forms through one StubView and reads them back in the
 * order they were shown. The third sets label text and an avatar by control key, including a key
 * with no control and an empty URL.
 */
package kd.hr.hspm.business.mobile.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.stub.StubView;

public class ServicePageUtilTest {

    @Test
    public void layoutMetadataCarriesWhatWasSet() {
        Margin margin = new Margin();
        // The margin is later asserted to be the same instance found in the style, so the builder
        // keeps the object passed in; the null padding stays null.
        FlexPanelAp panel = ServicePageUtil.customFlexPane("card", margin, null, null, "100%", null);
        // The empty justify argument is dropped rather than written, as the assertion on
        // justifyContent shows.
        ServicePageUtil.setFlexDirection(panel, "column", true, "", "center");
        ServicePageUtil.setFlexGrowAndShrink(panel, 1, 0);
        // createControl turns the configured panel into the key/value map the assertions read.
        Map<String, Object> flex = panel.createControl();
        assertEquals("card", flex.get("key"));
        assertSame(margin, ((Style) flex.get("style")).getMargin());
        assertNull(((Style) flex.get("style")).getPadding());
        assertEquals("100%", flex.get("width").toString());
        // No height was given, so the map has no height entry at all, not a null one.
        assertFalse(flex.containsKey("height"));
        assertEquals("column", flex.get("direction"));
        assertFalse(flex.containsKey("justifyContent"));
        assertEquals("center", flex.get("alignItems"));
        // Only grow is checked here; the shrink value of 0 is not read back.
        assertEquals(1, flex.get("grow"));

        Map<String, Object> label = ServicePageUtil.customLabel("title", new LocaleString("Hi"), 16, "#333").createControl();
        assertEquals("Hi", label.get("name").toString());
        assertEquals(16, label.get("fontSize"));
        // The null colour argument leaves foreColor out, yet the icon still comes back clickable.
        Map<String, Object> vector = ServicePageUtil.customStatusVectorAp("icon", null, "kdfont-ok").createControl();
        assertEquals("kdfont-ok", vector.get("fontClass"));
        assertFalse(vector.containsKey("foreColor"));
        assertEquals(true, vector.get("clickable"));
    }

    @Test
    public void formsAreShownWithTheirParamsOnlyWhenGiven() {
        // StubView records every shown form in call order, so indexes 0, 1 and 2 below match the
        // three calls.
        StubView view = new StubView();
        Map<String, Object> params = new HashMap<>();
        params.put("person", 5L);
        // The container target key "flex" and the custom params must both reach the show
        // parameter.
        ServicePageUtil.showMobFormInContainer(view, "hspm_privacy", "flex", params);
        // An empty params map still opens the bill, which then carries no custom params.
        ServicePageUtil.showMobileBill(view, "hspm_bill", ShowType.Floating, Collections.emptyMap());
        // A null params map is accepted and the form still opens with the requested show type.
        ServicePageUtil.showMobileForm(view, "hspm_form", ShowType.Modal, null);

        FormShowParameter inContainer = view.getShownForms().get(0);
        assertEquals("hspm_privacy", inContainer.getFormId());
        assertEquals(ShowType.InContainer, inContainer.getOpenStyle().getShowType());
        assertEquals("flex", inContainer.getOpenStyle().getTargetKey());
        assertEquals(5L, inContainer.getCustomParams().get("person"));
        FormShowParameter bill = view.getShownForms().get(1);
        // showMobileBill builds a MobileBillShowParameter, not a plain form parameter.
        assertTrue(bill instanceof MobileBillShowParameter);
        assertEquals(ShowType.Floating, bill.getOpenStyle().getShowType());
        assertTrue(bill.getCustomParams().isEmpty());
        assertEquals(ShowType.Modal, view.getShownForms().get(2).getOpenStyle().getShowType());
    }

    @Test
    public void textAndAvatarReachTheirControls() {
        Label label = new Label("name");
        Image image = new Image("avatar");
        StubView view = new StubView().addControl(label).addControl(image);
        ServicePageUtil.setLblText(view, "name", "Li Lei");
        // A key with no matching control is tolerated and changes nothing.
        ServicePageUtil.setLblText(view, "missing", "ignored");
        // An empty avatar URL is not applied, so the image still has no URL afterwards.
        ServicePageUtil.setAvatar(view, "avatar", "");
        assertNull(image.getUrl());
        ServicePageUtil.setAvatar(view, "avatar", "/img/1.png");
        assertEquals("Li Lei", label.getText());
        assertEquals("/img/1.png", image.getUrl());
    }
}
