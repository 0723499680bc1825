/*
 * Robolectric tests for the storage-side delegates: creating or reusing an RSA key and unwrapping
 * an AES key with it, snapshotting annotations into options, loading a page of events with
 * metadata from EventStore, looking up backend factories with a cached miss, building a context
 * backend, mapping clocks, and clearing a result latch before failing. Keystore providers are
 * registered before each test, so that AndroidKeyStore lookups resolve under Robolectric.
 */
package app.delegate;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import backends.ContextBackend;
import com.google.android.datatransport.cct.CctBackendFactory;
import compat.ResultLatch;
import imaging.ResultSink;
import inject.ValueHolder;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import keystore.AndroidKeyStoreProvider;
import mapping.TimeMapper;
import options.StorageOptions;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sending.*;
import store.*;
import tools.StoreHolder;

@RunWith(RobolectricTestRunner.class)
public class StorageJobsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void addKeystore() {
        for (Provider p : new Provider[] {new AndroidKeyStoreProvider(), new AndroidKeyStoreProvider.Workaround()}) {
            // addProvider ignores a provider whose name is already installed, so removing it first
            // gives each test fresh instances.
            Security.removeProvider(p.getName());
            Security.addProvider(p);
        }
    }

    Key storedKey(Object alias) throws Exception {
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
        // Loads the keystore with no parameters and fetches the key under the alias with no
        // password.
        ks.load(null);
        return ks.getKey((String) alias, null);
    }

    @Test
    public void createsKeyAndUnwraps() throws Exception {
        // A non-default locale shows that building the delegate leaves Locale.getDefault as it
        // found it, on success here and on failure below.
        Locale.setDefault(Locale.GERMAN);
        MultiTypeDelegate d = new MultiTypeDelegate(app);
        assertEquals(Locale.GERMAN, Locale.getDefault());
        // The key is read back as an RSA private key so that its public half can be rebuilt from
        // the modulus and exponent.
        RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) storedKey("com.fentavel.app.FlutterSecureStoragePluginKey");
        // Wraps a 16-byte AES key with the public key using the software provider, then checks
        // that unwrapKey returns the same bytes.
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        c.init(Cipher.WRAP_MODE, KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(rsa.getModulus(), rsa.getPublicExponent())));
        byte[] aes = "0123456789abcdef".getBytes();
        assertArrayEquals(aes, d.unwrapKey(c.wrap(new SecretKeySpec(aes, "AES"))).getEncoded());
        // "CN=bad,name..." is no valid subject: generation fails, the locale still comes back.
        Context bad = new ContextWrapper(app) { @Override public String getPackageName() { return "bad,name"; } };
        assertThrows(IllegalArgumentException.class, () -> new MultiTypeDelegate(bad));
        assertEquals(Locale.GERMAN, Locale.getDefault());
    }

    @Test
    public void keyIsReused() throws Exception {
        // A second delegate for the same context finds the same key object under its alias rather
        // than replacing it.
        Key first = storedKey(new MultiTypeDelegate(app).target);
        assertSame(first, storedKey(new MultiTypeDelegate(app).target));
    }

    @Test
    public void missingAliasThrows() {
        // unwrapKey on an alias with no key fails with a message that names the alias.
        Exception e = assertThrows(Exception.class, () -> new MultiTypeDelegate("none", 12).unwrapKey(new byte[256]));
        assertEquals("No key found under alias: none", e.getMessage());
    }

    @Test
    public void optionsSnapshotAnnotationsByType() throws Exception {
        MultiTypeDelegate d = new MultiTypeDelegate("field", 0);
        assertTrue(d.createOptions().properties.isEmpty());
        // createOptions copies the annotations at call time: a later put does not change the copy,
        // and a second Test annotation replaces the first.
        Test second = getClass().getMethod("keyIsReused").getAnnotation(Test.class);
        d.putAnnotation(getClass().getMethod("missingAliasThrows").getAnnotation(Test.class));
        d.putAnnotation(getClass().getAnnotation(RunWith.class));
        d.putAnnotation(second);
        StorageOptions options = d.createOptions();
        d.putAnnotation(getClass().getMethod("addKeystore").getAnnotation(Before.class));
        assertEquals("field", options.name);
        assertEquals(new HashSet<>(Arrays.asList(Test.class, RunWith.class)), options.properties.keySet());
        assertSame(second, options.properties.get(Test.class));
    }

    @Test
    public void loadsAPageOfEventsWithMetadata() {
        // Page size 2 caps the load even though context cct has three events.
        EventStore store = new EventStore(app, new StoreConfig(2));
        SQLiteDatabase db = store.getWritableDatabase();
        // Events 1 to 3 belong to cct and event 4 to other; metadata k=v is on event 1 and k=w on
        // event 4.
        db.execSQL("INSERT INTO transport_contexts (_id, backend_name) VALUES (?, ?), (?, ?)", new Object[] {1, "cct", 2, "other"});
        for (Object[] row : new Object[][] {{1, 1, "a"}, {2, 1, "b"}, {3, 1, "c"}, {4, 2, "d"}}) {
            db.execSQL("INSERT INTO events (_id, context_id, payload) VALUES (?, ?, ?)", new Object[] {row[0], row[1], ((String) row[2]).getBytes()});
        }
        db.execSQL("INSERT INTO event_metadata (event_id, name, value) VALUES (?, ?, ?), (?, ?, ?)", new Object[] {1, "k", "v", 4, "k", "w"});
        StoreHolder holder = new StoreHolder();
        holder.store = store;
        SendContext cct = new SendContext("cct");
        // Kind 0 takes the store from the holder and loads cct's events; the test expects ids 1
        // and 2.
        List<StoredEvent> events = (List<StoredEvent>) new MultiTypeDelegate(0, holder, cct).execute();
        assertEquals(2, events.size());
        // Payload blobs come back as text, metadata becomes fields of its own event only, and each
        // event keeps the caller's SendContext instance.
        assertEquals(Arrays.asList(1L, 2L, "a", "b"), Arrays.asList(events.get(0).id, events.get(1).id,
                events.get(0).event.fields.get("payload"), events.get(1).event.fields.get("payload")));
        assertSame(cct, events.get(0).context);
        assertEquals("v", events.get(0).event.fields.get("k"));
        assertFalse(events.get(1).event.fields.containsKey("k"));
        // An unknown backend name gives an empty list rather than null.
        assertEquals(0, ((List) new MultiTypeDelegate(0, holder, new SendContext("none")).execute()).size());
    }

    @Test
    public void findsBackendFactoryByName() {
        MultiTypeDelegate d = new MultiTypeDelegate(app, 0);
        // A known name resolves to its factory; an unknown one gives null.
        assertTrue(d.findBackendFactory("cct") instanceof CctBackendFactory);
        assertNull(d.findBackendFactory("gcs"));
    }

    @Test
    public void failedBackendLookupIsCached() {
        int[] asked = {0};
        // Counts package manager calls under a package name that cannot be found; two failed
        // lookups with a single call show that the miss is cached.
        Context ctx = new ContextWrapper(app) {
            @Override public PackageManager getPackageManager() { asked[0]++; return super.getPackageManager(); }
            @Override public String getPackageName() { return "no.such.app"; }
        };
        MultiTypeDelegate d = new MultiTypeDelegate(ctx, 0);
        assertNull(d.findBackendFactory("cct"));
        assertNull(d.findBackendFactory("cct"));
        assertEquals(1, asked[0]);
    }

    @Test
    public void buildsContextBackend() {
        ValueHolder holder = new ValueHolder();
        holder.value = app;
        TaskUnit unit = new TaskUnit(null, null, null, 0);
        // Kind 5 builds a backend from the holder's context and the task unit behind the
        // ProviderRef, keeping both instances.
        ContextBackend backend = (ContextBackend) new MultiTypeDelegate(5, holder, new ProviderRef(unit)).get();
        assertSame(app, backend.context);
        assertSame(unit, backend.taskUnit);
    }

    @Test
    public void mapsWallClockAndUptime() {
        // The mapper negates its input, so wall time is checked, negated, against bounds taken
        // around the call, and uptime is compared negated.
        MultiTypeDelegate clock = new MultiTypeDelegate(0, (TimeMapper) t -> -t, new clock.Ticker());
        long before = System.currentTimeMillis();
        long now = -clock.currentTime();
        assertTrue(before <= now && now <= System.currentTimeMillis());
        assertEquals(-SystemClock.uptimeMillis(), clock.elapsedTime());
    }

    @Test
    public void clearsLatchBeforeFailing() {
        ResultLatch latch = new ResultLatch();
        latch.active = true;
        latch.value = "old";
        List<Object> seen = new ArrayList<>();
        // The sink sees the message with the latch already inactive and its value cleared, so the
        // reset happens before the error is passed on.
        new MultiTypeDelegate(0, latch, (ResultSink) m -> seen.addAll(Arrays.asList(m, latch.active, latch.value))).resetWithError("boom");
        assertEquals(Arrays.asList("boom", false, null), seen);
    }
}
