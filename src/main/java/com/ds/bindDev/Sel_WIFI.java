/*
 * Builds a list from the WifiManager's last scan results, keeping the first result for each
 * non-empty SSID, and draws each row with its name and a five-step signal icon. A tap stores that
 * SSID in the static last_sel_wifi and then sends message 99 to the handler that the "from" extra
 * picks. The field is set before the message goes out, so a handler that reads it on 99 sees the
 * new name. The back view closes the screen with no choice made.
 */
package com.ds.bindDev;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeno.cn.R;

/**
 * Lists the Wi-Fi networks in reach; the one tapped becomes last_sel_wifi and the screen that
 * opened this one (extra from: 1 NewWifiCode, else bind_ds_m_one) is told with message 99.
 */
public class Sel_WIFI extends Activity {

	/**
	 * Static, so it keeps the last choice from one opening of this screen to the next.
	 */
	public static String last_sel_wifi = "";
	private static final int[] LEVELS = { R.drawable.nsiglevel0, R.drawable.nsiglevel1,
			R.drawable.nsiglevel2, R.drawable.nsiglevel3, R.drawable.nsiglevel4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sel_wifi);
		// Defaults to 0, so a caller that passes no extra is answered through bind_ds_m_one's
		// handler.
		final int from = getIntent().getIntExtra("from", 0);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		final List<ScanResult> networks = new ArrayList<ScanResult>();
		List<String> names = new ArrayList<String>();
		for (ScanResult result : wifiManager.getScanResults()) {
			// Hidden networks (empty SSID) are dropped, and a name heard from several access
			// points keeps only its first result. For example, "Home", "", "Home", "Office" give
			// two rows, Home and Office, and Home's icon shows the first result's level.
			if (result.SSID != null && result.SSID.length() > 0 && !names.contains(result.SSID)) {
				names.add(result.SSID);
				networks.add(result);
			}
		}
		ListView list = (ListView) findViewById(R.id.listView);
		// Resource id 0 is passed because getView inflates its own row layout.
		list.setAdapter(new ArrayAdapter<ScanResult>(this, 0, networks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_wifi, parent, false);
				}
				ScanResult result = getItem(position);
				((TextView) convertView.findViewById(R.id.textView)).setText(result.SSID);
				((ImageView) convertView.findViewById(R.id.sig)).setImageResource(
						LEVELS[WifiManager.calculateSignalLevel(result.level, LEVELS.length)]);
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// networks is the adapter's own list, so position picks the same network that the
				// row shows.
				last_sel_wifi = networks.get(position).SSID;
				if (from == 1) {
					NewWifiCode.handler.sendEmptyMessage(99);
				} else {
					bind_ds_m_one.bind_ds_m_two_handler.sendEmptyMessage(99);
				}
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
