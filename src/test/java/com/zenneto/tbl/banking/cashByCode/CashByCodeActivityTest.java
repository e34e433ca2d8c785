package com.zenneto.tbl.banking.cashByCode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.binding.ActivityCashByCodeBinding;

/** Cash by code opens on its layout through the binding the first commit's mapper gives it. */
@RunWith(RobolectricTestRunner.class)
public class CashByCodeActivityTest {

    @Test
    public void opensOnItsMappedBinding() {
        CashByCodeActivity cash = Robolectric.buildActivity(CashByCodeActivity.class).setup().get();
        assertEquals(ActivityCashByCodeBinding.class, cash.binding.getClass());
    }
}
