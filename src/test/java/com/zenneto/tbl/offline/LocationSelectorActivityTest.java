package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.googlemap.LocationSelectorActivity;
import com.zenneto.tbl.offline.googlemap.MapActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class LocationSelectorActivityTest {

    private ServerSocket internet;

    @After
    public void tearDown() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        internet.close();
    }

    @Test
    public void branchesOfAllDistrictsAndOneOnItsMap() throws Exception {
        PublicScreens.server();
        // The screen first checks that http://www.google.com answers: a proxy setting points that at this machine.
        internet = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            try {
                while (true) {
                    try (Socket client = internet.accept()) {
                        client.getInputStream().read(new byte[8192]);
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                    }
                }
            } catch (IOException closed) {
            }
        });
        answers.setDaemon(true);
        answers.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(internet.getLocalPort()));

        LocationSelectorActivity locator = Robolectric.buildActivity(LocationSelectorActivity.class,
                PublicScreens.fromLogin(R.id.img_locate_us)).setup().get();
        ((Spinner) locator.findViewById(R.id.spinner_list_region)).setSelection(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) locator.findViewById(R.id.district_spinner)).setSelection(1, false);
        ListView list = locator.findViewById(R.id.locationListView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        MapActivity map = PublicScreens.next(locator, MapActivity.class);
        assertEquals("Agrabad Branch", ((TextView) map.findViewById(R.id.map_place)).getText().toString());
        assertEquals("Agrabad, Chittagong", ((TextView) map.findViewById(R.id.map_address)).getText().toString());
        assertEquals("22.3256, 91.8123", ((TextView) map.findViewById(R.id.map_position)).getText().toString());
    }
}
