/*
 * Gets the user's VPN permission and then starts or reconnects the VPN from a notification action
 * given as the "NOTIFY_ACTION_KEY" extra. onCreate calls VpnService.prepare: a null result means
 * permission is already granted, so doVpnAction runs at once; otherwise the system consent screen
 * is launched, and onActivityResult acts only on approval. The activity finishes in every path.
 */
package com.jaldavan.rocketvpn.activity;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Toast;

import com.jaldavan.rocketvpn.R;
import com.jaldavan.rocketvpn.logic.CharonVpnService;
import com.jaldavan.rocketvpn.logic.VpnStateService;
import com.jaldavan.rocketvpn.model.Config;

public class VpnDialogActivity extends BaseActivity {

    public static final int PREPARE_VPN_CODE = 103;
    private String notifyAction;

    /**
     * Needs a non-empty saved location, or only a toast is shown. The state service is started
     * before the VPN service, and any action value other than the two handled ones starts only the
     * state service.
     */
    private void doVpnAction()
    {
        final Config config = Config.get(this);
        String currentLocation = config.getCurrentLocation();
        if(currentLocation == null || currentLocation.length() == 0)
        {
            Toast.makeText(this, R.string.please_select_location, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent startServiceIntent = new Intent(this, VpnStateService.class);
        this.startService(startServiceIntent);

        if("NOTIFY_ACTION_CONNECT_BTN".equals(notifyAction))
        {
            Intent startVpnIntent = new Intent(this, CharonVpnService.class);
            startVpnIntent.putExtra("KEY_LOCATION", currentLocation);
            startVpnIntent.putExtra("KEY_CONNECT_OR_DISCONNECT", true);
            this.startService(startVpnIntent);
        }
        else if("NOTIFY_ACTION_CONNECT_ICON".equals(notifyAction))
        {
            Toast.makeText(this, R.string.connected, Toast.LENGTH_SHORT).show();
            Intent startVpnIntent = new Intent(this, CharonVpnService.class);
            startVpnIntent.putExtra("KEY_RECONNECT", true);
            this.startService(startVpnIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == PREPARE_VPN_CODE && resultCode == RESULT_OK)
        {
            doVpnAction();
        }

        // Finishes whether the user granted or refused VPN permission.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vpn_dialog);

        Intent intent = getIntent();
        if(intent == null)
        {
            finish();
            return;
        }

        try {
            this.notifyAction = intent.getStringExtra("NOTIFY_ACTION_KEY");

            Intent vpnIntent = VpnService.prepare(this);
            if(vpnIntent == null)
            {
                doVpnAction();
                finish();
            }
            else
            {
                startActivityForResult(vpnIntent, PREPARE_VPN_CODE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
    }
}
