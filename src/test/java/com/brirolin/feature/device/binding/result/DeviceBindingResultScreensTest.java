package com.brirolin.feature.device.binding.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirolin.core.backend.service.http.HttpConfigurations;
import com.brirolin.feature.device.binding.R;
import com.tg.login.LoginTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The binding flow's result screens against the stand-in server: a device someone else has bound
 * shows its owner and the share request reaches them; a bound device is named from the offered
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindingResultScreensTest extends LoginTestBase {

    /** A device the account reported through the camera side, as a finished binding leaves it. */
    private void bindAs(String user, String pwd, String uuid) throws Exception {
        signUp(user, pwd);
        JSONObject login = call("/app/user/login", "{\"username\":\"" + user + "\",\"pwd\":\"" + pwd + "\"}").getJSONObject("data");
        call("/stand-in/device/match", "{\"uuid\":\"" + uuid + "\",\"bind_token\":\"t-" + uuid + "\",\"user_id\":\""
                + login.getInt("user_id") + "\"}");
    }

    @Test
    public void boundByOthersShowsOwnerAndRequestsShare() throws Exception {
        // The device is bound to the owner before the second account logs in, so the screen finds
        // it already taken.
        bindAs("owner@b.example", "secret1", "CAM0088");
        signUp("second@b.example", "secret2");
        logIn("second@b.example", "secret2");

        DeviceBindingBoundByOthersActivity screen = Robolectric.buildActivity(DeviceBindingBoundByOthersActivity.class,
                new Intent(app, DeviceBindingBoundByOthersActivity.class).putExtra("param_device_uuid", "CAM0088")).setup().get();
        TextView owner = screen.findViewById(R.id.owner);
        // The owner is loaded from the server, so the test waits until the text holds the owner's
        // account.
        await(() -> owner.getText().toString().contains("owner@b.example"));
        assertTrue(owner.getText().toString(), owner.getText().toString().contains("owner@b.example"));

        screen.findViewById(R.id.request_share).performClick();
        await(screen::isFinishing);
        // The owner's token comes from a fresh login, as reading the share list needs the owner's
        // own session.
        String ownerToken = call("/app/user/login", "{\"username\":\"owner@b.example\",\"pwd\":\"secret1\"}").getJSONObject("data").getString("token");
        // A plain GET on the share list with the token in the query string; the single item must
        // be the account now logged in.
        JSONArray items = new JSONObject(new String(new URL(server.url() + "/v2/share/CAM0088?token=" + ownerToken).openStream().readAllBytes(),
                StandardCharsets.UTF_8)).getJSONObject("data").getJSONArray("items");
        assertEquals(1, items.length());
        assertEquals(HttpConfigurations.getInstance().getUserId(), items.getJSONObject(0).getInt("user_id"));
    }

    @Test
    public void nameConfigureOffersNamesAndRenamesTheDevice() throws Exception {
        signUp("namer@b.example", "secret1");
        logIn("namer@b.example", "secret1");
        // The device is matched straight to the logged-in user, so the name screen opens on a
        // device it owns.
        call("/stand-in/device/match", "{\"uuid\":\"CAM0099\",\"bind_token\":\"t-99\",\"user_id\":\""
                + HttpConfigurations.getInstance().getUserId() + "\"}");

        DeviceBindingNameConfigureActivity screen = Robolectric.buildActivity(DeviceBindingNameConfigureActivity.class,
                new Intent(app, DeviceBindingNameConfigureActivity.class).putExtra("param_device_uuid", "CAM0099")).setup().get();
        RecyclerView list = screen.findViewById(R.id.list);
        // The offered names come from a request, so the list is awaited before layout creates its
        // view holders.
        await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // A view holder exists only after measure and layout, which is why they come first.
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        first.itemView.performClick();
        EditText name = screen.findViewById(R.id.device_name);
        // Clicking an offered name copies it into the name field; here the first one is "Living
        // room".
        assertEquals("Living room", name.getText().toString());

        // The name is sent only on next, and the screen finishes after the rename, so the later
        // detail call reads the new name.
        screen.findViewById(R.id.next).performClick();
        await(screen::isFinishing);
        JSONObject detail = call("/app/device/detail", "{\"token\":\"" + HttpConfigurations.getInstance().getUserToken()
                + "\",\"uuid\":\"CAM0099\"}").getJSONObject("data");
        assertEquals("Living room", detail.getString("name"));
    }
}
