/*
 * Application base that, on creation, prepares working directories and then builds a shared Rpc
 * and a NetworkReachability with itself as observer. initDir picks a root on external storage when
 * it is mounted, else the private files directory, and creates pending, cache and tmp under it
 * with mode 777. app(ctx) reaches the instance from any context.
 */
package renneren.com.o2o.base;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.loopj.android.http.RequestParams;

import java.io.File;

import myutil.util.BkFileUtil;

import renneren.com.o2o.util.FileUtil;

public abstract class O2oApplicationBase extends MultiDexApplication implements NetworkReachability.NetworkReachabilityObserver {

    public String privateRootDir;
    public String tempRootDir;
    public String externalRootDir;
    public String pendingRootDir;
    public String cacheRootDir;
    public NetworkReachability network;

    public Rpc rpc;

    public O2oApplicationBase() {
        super();
    }

    protected void initDir() {
        // privateRootDir must be set before getExternalRootDir, which falls back to it.
        File file = getFilesDir();
        privateRootDir = file.getAbsolutePath();

        // fixed external dir
        externalRootDir = getExternalRootDir();
        tempRootDir = externalRootDir + "/tmp";
        pendingRootDir = externalRootDir + "/pending";
        cacheRootDir = externalRootDir + "/cache";

        BkFileUtil.makeDir(externalRootDir + "/");
        BkFileUtil.chmod("777", externalRootDir + "/");

        BkFileUtil.makeDir(pendingRootDir + "/");
        BkFileUtil.chmod("777", pendingRootDir + "/");

        BkFileUtil.makeDir(cacheRootDir + "/");
        BkFileUtil.chmod("777", cacheRootDir + "/");

        // Only tmp goes through deleteSubDir before being created; pending and cache keep their
        // contents.
        BkFileUtil.deleteSubDir(tempRootDir);
        BkFileUtil.makeDir(tempRootDir + "/");
        BkFileUtil.chmod("777", tempRootDir + "/");
    }

    private String getExternalRootDir() {

        String new_dir = null;

        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals("mounted")) {
            new_dir = Environment.getExternalStorageDirectory() + "/";

            String path_new = Environment.getExternalStorageDirectory() + "/";
            if (FileUtil.fileIsExists(new_dir)) {
                return new_dir;
            } else {
                return path_new;
            }
        } else {
            new_dir = privateRootDir;

            return new_dir;
        }
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void prepare(RequestParams params) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDir();

        rpc = new Rpc(this);
        // The receiver is not registered until something calls network.start().
        network = new NetworkReachability(getApplicationContext(), this);
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();
    }

    /**
     * Throws ClassCastException if the application class does not extend this one.
     */
    public static O2oApplicationBase app(Context ctx) {
        return (O2oApplicationBase) ctx.getApplicationContext();
    }
}
