/*
 * Asks the server once for Android version info and keeps the answer on App.Instance. SingleTon
 * lazily creates the single instance, which gets a unique UID. Start registers on XBus and posts
 * the request tagged with Url, cancelling any earlier one with that tag. onEvent then takes only
 * the response carrying this UID, unregisters, and stores the result unless an error came back.
 */
package com.allabex.gcbcz.io;

import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.VersionUpdate;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionUpdateCrl implements HasUniqueId {
	public int UID;
	public static VersionUpdateCrl instance;
	public static String Url = "https://api.app-service.example/version-ctrl/android";

	public static VersionUpdateCrl SingleTon() {
		if (instance == null) {
			instance = new VersionUpdateCrl();
		}
		return instance;
	}

	private VersionUpdateCrl() {
		UID = XID.Get();
	}

	public void Start() {
		XBus.Register(this);
		ApiRequest.POST(App.Instance, Url, VersionUpdate.class)
				.TagAndCancel(Url)
				.SetHost("api.app-service.example")
				.RequesterId(UID)
				.Run();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(VolleyResponse<VersionUpdate> response) {
		// Other volley responses of this type reach this subscriber too. Matching RequesterId
		// ensures only this request's reply unregisters and updates the stored version.
		if (response.RequesterId == UID) {
			XBus.Unregister(this);
			if (response.Error == null) {
				App.Instance.VERSION_UPDATE = response.Result;
			}
		}
	}

	@Override
	public int GetUniqueId() {
		return UID;
	}
}
