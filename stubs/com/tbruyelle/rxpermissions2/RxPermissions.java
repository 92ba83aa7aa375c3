// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): asks the activity for permissions and emits one Permission each.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    private static int requests;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Granted permissions answer at once; the others are asked for through the activity's permission request. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(final ObservableEmitter<Permission> emitter) {
                final List<String> asked = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                        asked.add(permission);
                    }
                }
                if (asked.isEmpty()) {
                    emit(emitter, permissions, asked, Collections.<String, Boolean>emptyMap());
                    return;
                }
                final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
                // Unlike the library, which asks through a headless fragment that it adds to the
                // activity, this registers a launcher with the activity's result registry at each
                // subscription. The launcher has no lifecycle owner, so it has to be unregistered
                // by hand once the answer arrives.
                launcher.add(activity.getActivityResultRegistry().register("rxpermissions#" + (++requests),
                        new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {
                            @Override
                            public void onActivityResult(Map<String, Boolean> result) {
                                launcher.get(0).unregister();
                                emit(emitter, permissions, asked, result);
                            }
                        }));
                launcher.get(0).launch(asked.toArray(new String[0]));
            }
        });
    }

    private void emit(ObservableEmitter<Permission> emitter, String[] permissions, List<String> asked, Map<String, Boolean> result) {
        for (String permission : permissions) {
            boolean granted = !asked.contains(permission) || Boolean.TRUE.equals(result.get(permission));
            emitter.onNext(new Permission(permission, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)));
        }
        emitter.onComplete();
    }
}
