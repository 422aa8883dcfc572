/*
 * Checks that HintHelper.getFertilityInfoHint returns the stub prompt service's text only while
 * the stored prompt row with PROMPT_ID exists and is enabled. The remote method is registered
 * inside the test and removed, along with the store, in tearDown.
 */
package kd.hr.hspm.business.helper;

import static kd.hr.hspm.business.Rows.create;
import static kd.hr.hspm.business.Rows.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Remote;
import kd.bos.stub.Store;

public class HintHelperTest {

    private static final long PROMPT_ID = 1662457857158861824L;

    @After
    public void tearDown() {
        Store.clear();
        Remote.unregister("hrcs", "IHRCSService", "getPromptContent");
    }

    @Test
    public void promptTextOnlyWhileThePromptIsEnabled() {
        // The stub answers only for PROMPT_ID, so a request for any other id gets null.
        Remote.register("hrcs", "IHRCSService", "getPromptContent",
            args -> PROMPT_ID == (Long) args[0] ? create("hrcs_prompt", "contenttext", "请填写子女信息") : null);
        // Even with the service answering, no prompt row is stored yet, so the hint is null.
        assertNull(HintHelper.getFertilityInfoHint());

        DynamicObject prompt = save("hrcs_prompt", "id", PROMPT_ID, "enable", Boolean.TRUE);
        assertEquals("请填写子女信息", HintHelper.getFertilityInfoHint());

        // Turning off enable and saving again is enough to make the hint null.
        prompt.set("enable", Boolean.FALSE);
        Store.save(prompt);
        assertNull(HintHelper.getFertilityInfoHint());
    }
}
