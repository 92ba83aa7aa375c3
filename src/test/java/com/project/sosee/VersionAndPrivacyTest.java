/*
 * Calls the version endpoint synchronously through NetApi's Retrofit service and checks the
 * envelope's ret and code and the version name and number returned. It then checks that the
 * privacy flag starts false and reads back true once set.
 */
package com.project.sosee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.project.sosee.base.HttpResponseData;
import com.project.sosee.frame.net.retrofit.NetApi;
import com.project.sosee.module.main.model.VersionInfoEntity;
import com.project.sosee.utils.UserCacheUtils;

import org.junit.Test;

public class VersionAndPrivacyTest extends ServerTestBase {

    @Test
    public void versionComesFromTheServerAndPrivacyFlagIsStored() throws Exception {
        HttpResponseData<VersionInfoEntity> body = NetApi.getConstantService().GetVersion().execute().body();
        assertEquals(200, body.getRet());
        assertEquals(0, body.getData().getCode());
        assertEquals("1.1", body.getData().getInfo().version_name);
        assertEquals(2, body.getData().getInfo().version_code);
        assertFalse(UserCacheUtils.getIsPrivacy());
        assertTrue(UserCacheUtils.setIsPrivacy(true));
        assertTrue(UserCacheUtils.getIsPrivacy());
    }
}
