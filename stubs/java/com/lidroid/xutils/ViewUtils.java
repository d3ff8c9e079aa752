// Stand-in for xUtils 2 ViewUtils: injects @ViewInject fields and @OnClick methods by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    /**
     * Only the handler's own class is scanned. A missing view leaves the field as it is and skips
     * the click binding; a view of the wrong type leaves the field unset.
     */
    public static void inject(final Object handler, View root) {
        for (Field field : handler.getClass().getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) continue;
            View view = root.findViewById(inject.value());
            if (view == null) continue;
            try {
                field.setAccessible(true);
                field.set(handler, view);
            } catch (Exception e) {
                Log.e("ViewUtils", field.getName(), e);
            }
        }
        for (final Method method : handler.getClass().getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) continue;
            method.setAccessible(true);
            for (int id : onClick.value()) {
                View view = root.findViewById(id);
                if (view == null) continue;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            method.invoke(handler, v);
                        } catch (InvocationTargetException e) {
                            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                            if (e.getCause() instanceof Error) throw (Error) e.getCause();
                            throw new RuntimeException(e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }
}
