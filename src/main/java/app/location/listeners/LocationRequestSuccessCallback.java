package app.location.listeners;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.selrezo.partner.services.LocationUploadService;

import f.f.a.b.e.k.h.g2;
import f.f.a.b.e.k.h.j_2;
import f.f.a.b.e.k.h.n;
import f.f.a.b.e.k.h.o;
import f.f.a.b.e.k.h.r1;
import f.f.a.b.e.k.h.s1;
import f.f.a.b.e.k.h.t;
import f.f.a.b.e.k.h.t1;
import f.f.a.b.e.k.h.u1;
import f.f.a.b.e.k.h.v1;
import f.f.a.b.h.j.x;
import f.f.a.b.i.a;
import f.f.a.b.i.h_2;
import f.f.a.b.i.m_2;
import app.partner.util.AppLogger;

import java.util.Objects;

/**
 * When the location request succeeds, this registers the service's locationCallback for updates,
 * provided the client, request and callback are all set.
 */
public final class LocationRequestSuccessCallback implements f.f.a.b.m.e_2 {
    public final LocationUploadService service;

    public LocationRequestSuccessCallback(LocationUploadService service) {
        this.service = service;
    }

    @Override // f.f.a.b.m.e_2
    public final void b(Object obj) {
        LocationUploadService locationUploadService = this.service;
        h_2 response = (h_2) obj;
        Objects.requireNonNull(locationUploadService);
        AppLogger.debug("inside requestLocation success " + locationUploadService.locationRequest + " - " + locationUploadService.locationCallback + " - " + locationUploadService.fusedClient + " - " + locationUploadService.isTracking);
        // If any of the three is null, the success is only logged and no updates are registered.
        if (!(locationUploadService.fusedClient == null || locationUploadService.locationRequest == null || locationUploadService.locationCallback == null)) {
            // Registers the location callback for updates on the current thread's looper
            a client = locationUploadService.fusedClient;
            LocationRequest locationRequest = locationUploadService.locationRequest;
            f.f.a.b.i.e_2 callback = locationUploadService.locationCallback;
            Looper myLooper = Looper.myLooper();
            x internalRequest = new x(locationRequest, x.o, null, false, false, false, null, false, false, null, Long.MAX_VALUE);
            // Looper.myLooper() is null on a thread that never called Looper.prepare(). Re-reading
            // it gives null again, so the condition checked below is false.
            if (myLooper == null) {
                f.f.a.b.c.a.o(Looper.myLooper() != null, "Can't create handler inside thread that has not called Looper.prepare()");
                myLooper = Looper.myLooper();
            }
            // The callback's type name labels the holder, together with the looper and the
            // callback.
            String simpleName = f.f.a.b.i.e_2.class.getSimpleName();
            f.f.a.b.c.a.m(callback, "Listener must not be null");
            f.f.a.b.c.a.m(myLooper, "Looper must not be null");
            f.f.a.b.c.a.m(simpleName, "Listener type must not be null");
            j_2 holder = new j_2(myLooper, callback, simpleName);
            m_2 unregisterFunction = new m_2(client, holder);
            f.f.a.b.i.l_2 registerFunction = new f.f.a.b.i.l_2(client, unregisterFunction, callback, null, internalRequest, holder);
            o builder = new o();
            builder.a = registerFunction;
            builder.b = unregisterFunction;
            builder.c = holder;
            builder.d = 2436;
            f.f.a.b.c.a.e(true, "Must set register function");
            f.f.a.b.c.a.e(builder.b != null, "Must set unregister function");
            f.f.a.b.c.a.e(builder.c != null, "Must set holder");
            j_2.a key = builder.c.c;
            f.f.a.b.c.a.m(key, "Key must not be null");
            n registerMethod = new u1(builder, builder.c, null, true, builder.d);
            t unregisterMethod = new v1(builder, key);
            t1 defaultInstance = t1.d;
            f.f.a.b.c.a.m(builder.c.c, "Listener has already been released.");
            f.f.a.b.c.a.m(unregisterMethod.a, "Listener has already been released.");
            // Objects.requireNonNull throws NullPointerException if the client's j field is null,
            // before anything is posted.
            f.f.a.b.e.k.h.g_2 apiManager = client.j;
            Objects.requireNonNull(apiManager);
            f.f.a.b.m.h_2<Void> taskSource = new f.f.a.b.m.h_2<>();
            apiManager.g(taskSource, registerMethod.d, client);
            r1 registration = new r1(new g2(new s1(registerMethod, unregisterMethod, defaultInstance), taskSource), apiManager.i.get(), client);
            // The registration is posted to the handler rather than run inline, so this method
            // returns before it is processed.
            Handler handler = apiManager.n;
            handler.sendMessage(handler.obtainMessage(8, registration));
        }
    }
}
