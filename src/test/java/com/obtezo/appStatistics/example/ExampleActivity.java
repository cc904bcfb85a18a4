/*
 * Wires ZYAgent into one Activity's lifecycle. onCreate enables debug logging, initialises the
 * agent with fixed ids and sends one custom record. onResume and onPause forward to the agent.
 * init runs before sendInfo and before the first onResume.
 */
package com.obtezo.appStatistics.example;

import android.app.Activity;
import android.os.Bundle;

import com.obtezo.appStatistics.entry.ZYAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The example: an app's Activity reporting to the statistics server through ZYAgent.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZYAgent.setDebugEnable(true);
		ZYAgent.init(this, "exampleApp", "exampleChannel");
		// A record that cannot be built is only logged, and creation goes on.
		try {
			ZYAgent.sendInfo(this, new JSONObject().put("page", "main").put("event", "open"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZYAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ZYAgent.onPause(this);
	}
}
