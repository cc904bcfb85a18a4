/*
 * Drives ZYAgent as an app would, against the local StatisticsServer, and checks what reaches the
 * server and storage. Each test first clears the library's static singletons and the log switch,
 * then starts a fresh server that tearDown stops. Work the agent posts to the main Looper runs
 * only when a test calls idle. Uploads and strategy fetches happen on other threads, so results
 * are polled with await.
 */
package com.obtezo.appStatistics.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obtezo.appStatistics.httpConnect.HttpConnection;
import com.obtezo.appStatistics.example.ExampleActivity;
import com.obtezo.appStatistics.info.IdParam;
import com.obtezo.appStatistics.storage.AppStatisticsStorage;
import com.obtezo.appStatistics.task.UpdateStrategyAsyncTask;
import com.obtezo.appStatistics.utils.LogUtil;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import statsserver.StatisticsServer;

/**
 * Each ZYAgent call as an app makes it, against the statistics-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ZYAgentTest {
	private static final long HOUR = 3600000;
	private Context mContext;
	private StatisticsServer mServer;

	@Before
	public void setUp() throws Exception {
		// The library's singletons are static and outlive a test.
		reset(ZYAgent.class, "mSelf");
		// Reflection sets each private static field to null so every test starts uninitialised. A
		// renamed field makes getDeclaredField throw and fail setUp.
		reset(ZYAgentShadow.class, "mSelf");
		reset(UpdateStrategyAsyncTask.class, "sInstance");
		reset(HttpConnection.class, "mSelf");
		// The log switch is static too, and would otherwise carry over from a test that enabled
		// it.
		LogUtil.setSwitch(false);
		mContext = RuntimeEnvironment.getApplication();
		// The server binds a fixed local port. tearDown stops it so the next test can bind again.
		mServer = new StatisticsServer();
		// Version 1, status 1, requestHz one hour, sendHz 60000 ms, sendStrategy 0, answer not
		// gzipped.
		mServer.setStrategy(1, 1, HOUR, 60000, 0, false);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	@Test
	public void initWithIdsFetchesStrategyOnce() throws Exception {
		ZYAgent agent = ZYAgent.init(mContext, "app1", "channel1");
		// A second init returns the same agent and keeps the first ids.
		assertSame(agent, ZYAgent.init(mContext, "other", "other"));
		assertEquals("app1", IdParam.getAppId());
		assertEquals("channel1", IdParam.getChannelId());
		awaitVersion(1);
		assertEquals(1, mServer.getStrategyRequests().size());
		JSONObject request = mServer.getStrategyRequests().get(0);
		// Nothing is stored yet, so the request carries version 0.
		assertEquals(0, request.getInt("version"));
		assertEquals("freemeos", request.getString("projectCode"));
		assertEquals("app1", request.getString("bustypecode"));
	}

	@Test
	public void initReadsIdsFromManifestMetaData() throws Exception {
		Bundle metaData = new Bundle();
		metaData.putString("ZY_APP_ID", "app2");
		metaData.putString("ZY_CHANNEL_ID", "channel2");
		ApplicationInfo app = shadowOf(mContext.getPackageManager())
				.getInternalMutablePackageInfo(mContext.getPackageName()).applicationInfo;
		app.metaData = metaData;
		// With no ids passed, init is expected to take them from the ZY_APP_ID and ZY_CHANNEL_ID
		// application meta-data.
		ZYAgent.init(mContext);
		assertEquals("app2", IdParam.getAppId());
		assertEquals("channel2", IdParam.getChannelId());
		awaitVersion(1);
		assertEquals("app2", mServer.getStrategyRequests().get(0).getString("bustypecode"));
		// An app whose manifest has no meta-data at all still reports.
		reset(ZYAgent.class, "mSelf");
		app.metaData = null;
		// Without init and with no meta-data at all, sendInfo is still expected to produce an
		// upload.
		ZYAgent.sendInfo(mContext, new JSONObject().put("n", 1));
		idle();
		awaitUploads(1);
	}

	@Test
	public void firstLaunchUploadsStart() throws Exception {
		ZYAgent.init(mContext, "app3", "channel3");
		ZYAgent.onResume(mContext);
		idle();
		JSONObject upload = awaitUploads(1).get(0);
		JSONArray entries = new JSONArray(upload.getString("sDataJa"));
		assertEquals(1, entries.length());
		// A first launch yields one entry, with ac 1 and dt equal to the stored start time.
		assertEquals(1, entries.getJSONObject(0).getInt("ac"));
		assertEquals(AppStatisticsStorage.getStartTime(mContext), entries.getJSONObject(0).getLong("dt"));
		assertEquals("app3", new JSONObject(upload.getString("public")).getString("appId"));
		assertEquals("app3", new JSONObject(upload.getString("apkInfo")).getString("appId"));
	}

	@Test
	public void sessionLengthReportedAfterTenSeconds() throws Exception {
		ZYAgent.init(mContext, "app4", "channel4");
		AppStatisticsStorage.saveStartTime(mContext, 1000);
		// A pause followed at once by a resume stays in the same session. The check at 569
		// confirms it caused no upload.
		ZYAgent.onPause(mContext);
		ZYAgent.onResume(mContext); // back at once: the same session
		idle();
		// 10001 ms ago, just over ten seconds, so the next resume counts as a new session.
		long pause = System.currentTimeMillis() - 10001;
		AppStatisticsStorage.saveEndTime(mContext, pause);
		ZYAgent.onResume(mContext);
		idle();
		JSONArray entries = new JSONArray(awaitUploads(1).get(0).getString("sDataJa"));
		// The entries are the ended session (ac 2, from start 1000 to the pause) followed by the
		// new launch (ac 1).
		assertEquals(2, entries.length());
		JSONObject session = entries.getJSONObject(0);
		assertEquals(2, session.getInt("ac"));
		assertEquals(1000, session.getLong("s_dt"));
		assertEquals(pause, session.getLong("e_dt"));
		assertEquals(1, entries.getJSONObject(1).getInt("ac"));
		assertEquals(AppStatisticsStorage.getStartTime(mContext), entries.getJSONObject(1).getLong("dt"));
		Thread.sleep(300);
		assertEquals(1, mServer.getUploads().size());
	}

	@Test
	public void clockSetBackCountsAsNewSession() throws Exception {
		ZYAgent.init(mContext, "app4", "channel4");
		AppStatisticsStorage.saveStartTime(mContext, 1000);
		// An end time one hour in the future, as after the clock is set back, still reports the
		// old session.
		AppStatisticsStorage.saveEndTime(mContext, System.currentTimeMillis() + HOUR);
		ZYAgent.onResume(mContext);
		idle();
		JSONArray entries = new JSONArray(awaitUploads(1).get(0).getString("sDataJa"));
		assertEquals(2, entries.getJSONObject(0).getInt("ac"));
	}

	@Test
	public void sendInfoUploadsCustomRecord() throws Exception {
		ZYAgent.init(mContext, "app5", "channel5");
		ZYAgent.sendInfo(mContext, new JSONObject().put("event", "buy").put("price", 3));
		idle();
		JSONObject upload = awaitUploads(1).get(0);
		assertEquals("app5", new JSONObject(upload.getString("public")).getString("appId"));
		JSONArray entries = new JSONArray(upload.getString("sDataJa"));
		// The last entry is read so that any launch entries before it do not matter. The record
		// keeps its own keys and gains ZYAction 3.
		JSONObject record = entries.getJSONObject(entries.length() - 1);
		assertEquals("buy", record.getString("event"));
		assertEquals(3, record.getInt("price"));
		assertEquals(3, record.getInt("ZYAction"));
	}

	@Test
	public void pendingRecordsGoFirstInNextUpload() throws Exception {
		ZYAgent.init(mContext, "app6", "channel6");
		awaitVersion(1);
		// With the server down, the upload fails and the record must stay in storage. The 500 ms
		// sleep gives the failed attempt time to finish.
		mServer.stop();
		ZYAgent.sendInfo(mContext, new JSONObject().put("n", 1));
		idle();
		Thread.sleep(500);
		assertEquals(1, AppStatisticsStorage.getSavedUnuploadData(mContext).length());
		mServer = new StatisticsServer();
		ZYAgent.sendInfo(mContext, new JSONObject().put("n", 2));
		idle();
		JSONArray entries = new JSONArray(awaitUploads(1).get(0).getString("sDataJa"));
		// The saved record comes before the new one in the same upload. After the 200 answer, the
		// saved data is cleared.
		assertEquals(2, entries.length());
		assertEquals(1, entries.getJSONObject(0).getInt("n"));
		assertEquals(2, entries.getJSONObject(1).getInt("n"));
		await(() -> AppStatisticsStorage.getSavedUnuploadData(mContext) == null);
	}

	@Test
	public void updateConfigFollowsRequestInterval() throws Exception {
		// Version 2, with the answer gzipped, to exercise the compressed path.
		mServer.setStrategy(2, 1, HOUR, 60000, 1, true);
		ZYAgent.init(mContext, "app7", "channel7");
		awaitVersion(2);
		assertEquals(HOUR, AppStatisticsStorage.getUpdateInterval(mContext));
		// Less than an hour has passed since the fetch, so no second request is expected.
		ZYAgent.updateConfig(); // within requestHz: not refetched
		mServer.setStrategy(2, 0, 5000, 1000, 0, false);
		long updated = AppStatisticsStorage.getLastUpdateTime(mContext);
		// Sleeps 5 ms so the forced fetch stores a lastUpdateTime greater than the one read above.
		Thread.sleep(5);
		ZYAgent.updateConfig(true);
		await(() -> AppStatisticsStorage.getLastUpdateTime(mContext) > updated);
		assertEquals(2, mServer.getStrategyRequests().size());
		assertEquals(2, mServer.getStrategyRequests().get(1).getInt("version"));
		// The server offered 5000 ms but kept version 2, so the stored interval stays one hour.
		assertEquals(HOUR, AppStatisticsStorage.getUpdateInterval(mContext)); // same version: kept
		mServer.setStrategy(3, 1, 5000, 1000, 0, false);
		// The last update is set one hour and 1 ms ago, so requestHz has elapsed and version 3 is
		// fetched.
		AppStatisticsStorage.saveLastUpdateTime(mContext, System.currentTimeMillis() - HOUR - 1);
		ZYAgent.updateConfig(); // requestHz has passed
		awaitVersion(3);
		assertEquals(5000, AppStatisticsStorage.getUpdateInterval(mContext));
	}

	@Test
	public void exitStopsHandlingMessages() throws Exception {
		// exit sets this static handler to null. It is restored in finally so other tests see the
		// original.
		Handler handler = ZYAgentShadow.mHandler;
		try {
			ZYAgent.init(mContext, "app8", "channel8");
			ZYAgent.exit(mContext);
			ZYAgent.sendInfo(mContext, new JSONObject().put("n", 1));
			idle();
			assertNull(ZYAgentShadow.mHandler);
			// Back in the foreground after more than 10 s, sending or exiting again: nothing is handled.
			AppStatisticsStorage.saveEndTime(mContext, System.currentTimeMillis() - 10001);
			ZYAgent.onResume(mContext);
			ZYAgent.sendInfo(mContext, new JSONObject().put("n", 2));
			ZYAgent.exit(mContext);
			Thread.sleep(300);
			assertTrue(mServer.getUploads().isEmpty());
		} finally {
			ZYAgentShadow.mHandler = handler;
		}
	}

	@Test
	public void debugLogOnlyWhenEnabled() throws Exception {
		ZYAgent.setDebugEnable(true);
		ZYAgent.init(mContext, "app9", "channel9");
		awaitVersion(1);
		// With debugging on, the agent's first log line is its init message.
		assertEquals("init: appId:app9", ShadowLog.getLogsForTag("ZYAgent").get(0).msg);
		ZYAgent.setDebugEnable(false);
		ZYAgent.updateConfig();
		// updateConfig within requestHz must not log its "dont update" message once debugging is
		// off.
		assertTrue(ShadowLog.getLogsForTag("ZYAgentShadow").stream().noneMatch(l -> l.msg.contains("dont update")));
	}

	/** The example app, which the README runs to show what the server receives. */
	@Test
	public void exampleActivityReports() throws Exception {
		// setup drives create, start and resume, then the activity is paused, as an app going to
		// the background.
		Robolectric.buildActivity(ExampleActivity.class).setup().pause();
		idle();
		awaitVersion(1);
		assertEquals("exampleApp", mServer.getStrategyRequests().get(0).getString("bustypecode"));
		awaitUploads(2);
	}

	private static void reset(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		// A null target is used because the fields are static.
		f.set(null, null);
	}

	private static void idle() {
		// Runs every task queued on the main Looper, which Robolectric does not run on its own
		// here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about 10 s). The final assert turns a timeout into
		// a test failure.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void awaitVersion(int version) throws InterruptedException {
		await(() -> AppStatisticsStorage.getStrategyVersion(mContext) == version);
	}

	/**
	 * Returns the server's live list, which may hold more than count uploads.
	 */
	private List<JSONObject> awaitUploads(int count) throws InterruptedException {
		await(() -> mServer.getUploads().size() >= count);
		return mServer.getUploads();
	}
}
