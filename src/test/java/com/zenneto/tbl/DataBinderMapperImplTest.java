package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import app.binding.ItemSummaryBinding;
import app.binding.MobileRechargeBinding;
import app.binding.ProfileBindingImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void setContentViewReturnsTheLayoutsBindingWithItsViewsAndIncludedBindings() {
        MobileRechargeBinding binding = DataBindingUtil.setContentView(activity, R.layout.activity_mobile_recharge_new);

        assertSame(activity.findViewById(R.id.root_layout), binding.getRoot());
        assertNotNull(binding.progressBar);
        assertTrue(binding.formLayout instanceof ProfileBindingImpl);
        assertSame(activity.findViewById(R.id.form_layout), binding.formLayout.getRoot());
        assertNotNull(binding.formLayout.phoneInput);
        assertEquals(View.GONE, binding.confirmLayout.getRoot().getVisibility());
        assertNotNull(binding.confirmLayout.summaryList);
        assertNotNull(ItemSummaryBinding.inflate(LayoutInflater.from(activity), null, false).valueText);
    }

    @Test
    public void anUnknownLayoutHasNoBindingAndAMappedLayoutNeedsItsOwnTag() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        assertNull(DataBindingUtil.inflate(inflater, android.R.layout.simple_list_item_1, null, false));

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(activity);
        RuntimeException untagged = assertThrows(RuntimeException.class, () -> mapper.getDataBinder(null, view, R.layout.qr_success));
        assertEquals("view must have a tag", untagged.getMessage());
        view.setTag("layout/qr_failed_0");
        assertThrows(IllegalArgumentException.class, () -> mapper.getDataBinder(null, view, R.layout.qr_success));
    }
}
