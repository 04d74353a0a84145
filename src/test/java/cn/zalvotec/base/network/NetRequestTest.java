/*
 * Robolectric tests of the network layer against a TrackerServer: the MD5 helper's output, how a
 * failed request and a null answer surface, how an account's cache answers by age or on refresh,
 * and that each account keeps one cache database. The cache tests change server data through
 * rename and each use their own account name, since a cache outlives a test.
 */
package cn.zalvotec.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import cn.zalvotec.base.mykvdb.KVDatabase;
import cn.zalvotec.base.utils.Md5Util;
import cn.zalvotec.device.data.romote.DeviceInfoRequest;

import com.zalvotec.appelectrocar.AppTestBase;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackerserver.TrackerServer;

/** The rules the network layer's callers rest on: error answers, the cache age, MD5. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest extends AppTestBase {

    @Test
    public void passwordsAreLowercaseMd5() {
        // The expected value is 32 lowercase hex digits, the form rename sends as the password.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Md5Util.encode("123456"));
    }

    @Test
    public void failuresEmitTheRequestsErrorValueAndNullBecomesAnError() {
        // The geocoder at 0,0 fails, and the failure arrives as the emitted string 404, not as an
        // error signal.
        StringRequest geocoder = new StringRequest() {
            @Override
            public String getUrl() {
                addParams("lat", "0");
                addParams("lng", "0");
                return "api/geocoder/GetAddrByCulture";
            }
        };
        assertEquals("404", geocoder.request().subscribeOn(Schedulers.io()).blockingFirst());

        // From here the server is stopped; the device-info request ends with a
        // NullPointerException, which materialize turns into a notification so blockingFirst
        // returns it instead of throwing.
        TrackerServer.start().stop();
        DeviceInfoRequest info = new DeviceInfoRequest();
        info.addParams("id", "10001");
        Throwable error = info.request().subscribeOn(Schedulers.io()).materialize().blockingFirst().getError();
        assertTrue(error instanceof NullPointerException);
    }

    @Test
    public void aFreshCacheAnswersUntilItsAgeRunsOut() throws Exception {
        // With a 60-second limit the first read fills this account's cache; the wait makes sure
        // the row exists before the server's copy changes.
        assertEquals("蓝色电动车", name("cache-age", 60, false));
        waitForCache("cache-age");
        rename("新名字");

        // The rename stays unseen while the cached answer is younger than 60 s; a limit of 0 makes
        // it stale and fetches the new name.
        assertEquals("蓝色电动车", name("cache-age", 60, false));
        assertEquals("新名字", name("cache-age", 0, false));
    }

    @Test
    public void aRefreshAsksTheServerAndFallsBackToTheCache() throws Exception {
        // With refresh the server is asked first, so the new name comes back at once.
        rename("新名字");
        assertEquals("新名字", name("cache-refresh", 60, true));
        waitForCache("cache-refresh");
        // With the server stopped, the refreshed request falls back to the answer cached above.
        TrackerServer.start().stop();
        assertEquals("新名字", name("cache-refresh", 60, true));
    }

    /** Asking again for an account's cache, also after the default one without an account, gives the database already open. */
    @Test
    public void eachAccountKeepsOneCacheDatabase() {
        // The default cache without an account, asked for twice, is the same object.
        KVDatabase none = KVDatabase.getInstance(RuntimeEnvironment.getApplication(), null);
        assertSame(none, KVDatabase.getInstance(RuntimeEnvironment.getApplication(), null));
        KVDatabase mine = KVDatabase.getInstance(RuntimeEnvironment.getApplication(), "cache-one");
        // Asking for the default database in between must not replace the account's open one.
        KVDatabase.getInstance(RuntimeEnvironment.getApplication(), null);
        assertSame(mine, KVDatabase.getInstance(RuntimeEnvironment.getApplication(), "cache-one"));
    }

    /** The vehicle's name through the cache of the given account (one per test: the cache outlives a test). */
    private static String name(String account, long maxAgeSeconds, boolean refresh) {
        StringRequest detail = new StringRequest() {
            @Override
            public String getUrl() {
                return "api/ter/GetDetail";
            }
        };
        detail.addParams("id", "10001");
        // Reads through the given account's cache with the test's age limit and refresh flag.
        String body = detail.request(true, account, maxAgeSeconds, refresh).subscribeOn(Schedulers.io()).blockingFirst();
        // Keeps only the TerName value: {"TerName":"蓝色电动车","TerId":10001} becomes 蓝色电动车; a body
        // without TerName comes back whole.
        return body.replaceAll(".*\"TerName\":\"([^\"]*)\".*", "$1");
    }

    private static void rename(String name) {
        StringRequest put = new StringRequest() {
            @Override
            public int getHttpMethod() {
                return 1;
            }

            @Override
            public String getUrl() {
                return "api/ter/put";
            }
        };
        // Sends the account, its MD5 password, the terminal id and the new name; the check only
        // needs the answer to contain true.
        put.addJsonParam("{\"account\":\"user01\",\"password\":\"" + Md5Util.encode("123456")
                + "\",\"TerId\":10001,\"TerName\":\"" + name + "\"}");
        assertTrue(put.request().subscribeOn(Schedulers.io()).blockingFirst().contains("true"));
    }

    /** The answer is written to the account's cache on the disk thread. */
    private static void waitForCache(String account) throws Exception {
        final KVDatabase db = KVDatabase.getInstance(RuntimeEnvironment.getApplication(), account);
        // Polls up to 100 times with 20 ms pauses, about 2 s; on timeout it returns without
        // failing and the next assertions show the miss.
        for (int i = 0; i < 100; i++) {
            int rows = Single.fromCallable(() -> {
                // Counts all rows of tb_net_data in the account's database, so any cached answer
                // ends the wait.
                Cursor c = db.query("select count(*) from tb_net_data", null);
                c.moveToFirst();
                int n = c.getInt(0);
                c.close();
                return n;
            }).subscribeOn(Schedulers.io()).blockingGet();
            if (rows > 0) {
                return;
            }
            Thread.sleep(20);
        }
    }
}
