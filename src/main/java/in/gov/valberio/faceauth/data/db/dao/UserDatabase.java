/*
 * Builds the user database by hand. The companion checks the context and picks a journal mode from
 * whether the device reports low RAM. It packs the settings into a configuration object and then
 * loads, by reflection, the generated subclass named after this class with an _Impl suffix. That
 * instance's e method is called with the configuration, and the returned helper, the executor and
 * the journal flag are written into fields of the instance before it is returned as a
 * UserDatabase. Subclasses only supply userDao.
 */
package in.gov.valberio.faceauth.data.db.dao;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import dao.UserDao;

import o0.f_2;
import o0.j_2;

import ob.e;

import s0.c_2;

import t0.d_2;

public abstract class UserDatabase extends f_2 {
    public static volatile UserDatabase instance;
    public static final Companion Companion = new Companion(null);

    public abstract UserDao userDao();

    public static final class Companion {
        public Companion(e marker) {}

        public final UserDatabase buildDatabase(Context context) {
            // The application context is used instead of the one passed in, so the database does
            // not keep a shorter-lived context such as an activity alive.
            Context applicationContext = context.getApplicationContext();
            f_2.b_2 migrationContainer = new f_2.b_2();
            // A null context fails here, before any configuration or reflection work is done.
            if (applicationContext == null) {
                throw new IllegalArgumentException("Cannot provide null context for the database.");
            }
            Executor ioExecutor = h.a_2.q;
            d_2 openHelperFactory = new d_2();
            // A missing activity service is treated the same as a low-RAM device, so journalMode
            // falls back to 2.
            ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService("activity");
            // Journal mode: 2 on low-RAM devices, 3 otherwise
            int journalMode = activityManager == null || activityManager.isLowRamDevice() ? 2 : 3;
            // Names the database file user-database.db and passes the same ioExecutor in two
            // argument positions.
            o0.a_2 configuration = new o0.a_2(applicationContext, "user-database.db", openHelperFactory,
                    migrationContainer, null, false, journalMode, ioExecutor, ioExecutor, false, true, false, null,
                    null, null);
            // Locate the generated implementation class by name
            String packageName = UserDatabase.class.getPackage().getName();
            String canonicalName = UserDatabase.class.getCanonicalName();
            // Strips the package prefix and turns any nested-class dots into underscores. For
            // example, for this class the canonical name minus its package and dot is
            // UserDatabase, which gives UserDatabase_Impl, the subclass declared in this package.
            String implName = (!packageName.isEmpty() ? canonicalName.substring(packageName.length() + 1)
                    : canonicalName).replace('.', '_') + "_Impl";
            Object implInstance;
            try {
                // newInstance needs a public no-argument constructor, which UserDatabase_Impl has
                // implicitly.
                implInstance = Class.forName(packageName.isEmpty() ? implName : packageName + "." + implName)
                        .newInstance();
            } catch (ClassNotFoundException ex) {
                // Each reflection failure is rethrown as an unchecked RuntimeException whose
                // message names this class.
                String message = a.f_2.a("cannot find implementation for ")
                        .append(UserDatabase.class.getCanonicalName()).append(". ").append(implName)
                        .append(" does not exist").toString();
                throw new RuntimeException(message);
            } catch (IllegalAccessException ex) {
                String message = a.f_2.a("Cannot access the constructor")
                        .append(UserDatabase.class.getCanonicalName()).toString();
                throw new RuntimeException(message);
            } catch (InstantiationException ex) {
                String message = a.f_2.a("Failed to create an instance of ")
                        .append(UserDatabase.class.getCanonicalName()).toString();
                throw new RuntimeException(message);
            }
            f_2 database = (f_2) implInstance;
            c_2 openHelper = database.e(configuration);
            database.c = openHelper;
            if (openHelper instanceof j_2) {
                ((j_2) openHelper).f = configuration;
            }
            // True only when the device is not low-RAM. The same flag is handed to the helper and
            // stored on the database.
            boolean journalModeThree = journalMode == 3;
            openHelper.a(journalModeThree);
            database.g = null;
            database.b = ioExecutor;
            new ArrayDeque<>();
            database.e = false;
            database.f = journalModeThree;
            return (UserDatabase) database;
        }
    }
}
