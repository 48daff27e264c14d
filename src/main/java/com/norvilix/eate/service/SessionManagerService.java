/*
 * Runs a product session as an Android foreground service: a start request arrives parceled in the
 * start intent, is reposted on EventBus and handled on a background thread. startSession checks
 * the proxy token, looks for a running session, checks the known server or the server count, and
 * creates a session. It then probes the session's endpoints over asynchronous TCP sockets and
 * hands the ranked ones to connectEndpoints. connectEndpoints tries them in order until one
 * accepts the session, then stays in a 15-second heartbeat loop that drives the timeout
 * notification in showTimeoutNotification. Results leave as a thrown StartSessionResponse carrying
 * a code, progress goes out as EventBus posts, and two static timestamps are shared by the
 * handlers and the loop.
 */
package com.norvilix.eate.service;

import org.parceler.Parcels;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import com.norvilix.eate.MyApplication;
import com.norvilix.eate.R;
import com.norvilix.eate.httpclient.NorvilixApi;
import com.norvilix.eate.httpclient.EndpointStat;
import com.norvilix.eate.httpclient.EndpointsResponse;
import com.norvilix.eate.httpclient.MyAccountResponse;
import com.norvilix.eate.httpclient.RenewProxyTokenParams;
import com.norvilix.eate.httpclient.ServerResponse;
import com.norvilix.eate.httpclient.ServiceFactory;
import com.norvilix.eate.httpclient.SessionAbortRequest;
import com.norvilix.eate.httpclient.SessionCreateRequest;
import com.norvilix.eate.httpclient.SessionResponse;
import com.norvilix.eate.httpclient.SessionsResponse;
import com.norvilix.eate.httpclient.UnauthorizedException;
import com.norvilix.eate.ui.activity.PlayerActivity;

import compat.ActionBuilderCompat;
import compat.AuthCompat;
import compat.BuilderCompat;
import compat.BuilderSetters;
import compat.ExtenderCompat;
import compat.LocalOnlyCompat;
import compat.NotificationAction;
import compat.ReplyCompat;
import compat.SemanticCompat;
import compat.ServiceNotifier;
import compat.ServiceNotifier34;

import icons.IconHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.keys.EndpointComparator;

/**
 * Started-only service whose work happens in EventBus subscribers; onStartCommand must register it
 * before its own start event is posted.
 */
public class SessionManagerService extends Service {
  /**
   * Guards startSession per service instance; it stays set for the whole life of a session,
   * because the heartbeat loop runs inside startSession.
   */
  public final AtomicBoolean busy = new AtomicBoolean();
  /**
   * Time of the last sign of life from the player, set by Pong and stop events and at session
   * creation; showTimeoutNotification measures the idle time and the countdown from it.
   */
  public static final AtomicLong lastHeartbeatNanos = new AtomicLong();
  /**
   * Time the last timeout notification was posted, or of session creation; showTimeoutNotification
   * waits more than 40 seconds after it before posting again.
   */
  public static final AtomicLong lastNotifyNanos = new AtomicLong();

  /**
   * Returns null, so clients cannot bind; the service is driven only by start intents and EventBus
   * events.
   */
  @Override
  public final IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * Unregisters from EventBus only if registration happened, since a service destroyed before
   * onStartCommand registered was never a subscriber.
   */
  @Override
  public final void onDestroy() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
  }

  /**
   * Puts the service in the foreground with a plain notification, then turns the intent's parceled
   * StartSessionEvent into an EventBus post handled by onEvent(StartSessionEvent).
   */
  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    StartSessionEvent startEvent = null;

    // Bring the service to the foreground; any failure while doing so is ignored.
    try {
      final String channelId = MyApplication.sessionChannelId;
      final ArrayList<NotificationAction> notificationActions = new ArrayList<>();
      final ArrayList<Object> persons = new ArrayList<>();
      final ArrayList<NotificationAction> invisibleActions = new ArrayList<>();
      final Notification notification = new Notification();
      notification.when = System.currentTimeMillis();
      notification.audioStreamType = -1;
      final ArrayList<String> people = new ArrayList<>();
      final Bundle builderExtras = new Bundle();
      final Notification.Builder builder = BuilderCompat.create(this, channelId);
      // The new Notification only supplies default field values; its flags are 0, so ongoing,
      // only-alert-once, auto-cancel and full-screen all come out false here.
      builder.setWhen(notification.when)
          .setSmallIcon(notification.icon, notification.iconLevel)
          .setContent(notification.contentView)
          .setTicker(notification.tickerText, null)
          .setVibrate(notification.vibrate)
          .setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS)
          .setOngoing((notification.flags & 2) != 0)
          .setOnlyAlertOnce((notification.flags & 8) != 0)
          .setAutoCancel((notification.flags & 0x10) != 0)
          .setDefaults(notification.defaults)
          .setContentTitle(null)
          .setContentText(null)
          .setContentInfo(null)
          .setContentIntent(null)
          .setDeleteIntent(notification.deleteIntent)
          .setFullScreenIntent(null, (notification.flags & 0x80) != 0)
          .setNumber(0)
          .setProgress(0, 0, false);
      ActionBuilderCompat.setStyle(builder, null);
      builder.setSubText(null).setUsesChronometer(false).setPriority(0);
      for (final NotificationAction action : notificationActions) {
        if (action.icon == null && action.iconRes != 0) {
          action.icon = IconCompat.createWithResource(this, action.iconRes);
        }
        final Icon icon = action.icon != null ? IconHelper.toIcon(action.icon, null) : null;
        final Notification.Action.Builder actionBuilder =
            ActionBuilderCompat.createBuilder(icon, action.title, action.intent);
        final Bundle actionExtras =
            (action.extras != null) ? new Bundle(action.extras) : new Bundle();
        final boolean allowGeneratedReplies = action.allowGeneratedReplies;
        actionExtras.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
        final int sdkInt = Build.VERSION.SDK_INT;
        ReplyCompat.setAllowGeneratedReplies(actionBuilder, allowGeneratedReplies);
        actionExtras.putInt("android.support.action.semanticAction", 0);
        SemanticCompat.setSemanticAction(actionBuilder, 0);
        LocalOnlyCompat.setShowsUserInterface(actionBuilder, false);
        if (sdkInt >= 31) {
          AuthCompat.setAuthRequired(actionBuilder, false);
        }
        actionExtras.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
        ExtenderCompat.addExtras(actionBuilder, actionExtras);
        ExtenderCompat.addAction(builder, ExtenderCompat.build(actionBuilder));
      }
      builder.setShowWhen(true);
      ExtenderCompat.setShowWhen(builder, false);
      ExtenderCompat.setGroup(builder, null);
      ExtenderCompat.setSortKey(builder, null);
      ExtenderCompat.setGroupSummary(builder, false);
      BuilderSetters.setChannel(builder, null);
      BuilderSetters.setColor(builder, 0);
      BuilderSetters.setVisibility(builder, 0);
      BuilderSetters.setNumber(builder, null);
      BuilderSetters.setSound(builder, notification.sound, notification.audioAttributes);
      if (!people.isEmpty()) {
        for (final String person : people) {
          BuilderSetters.addPerson(builder, person);
        }
      }
      Bundle extras;
      if (invisibleActions.size() > 0) {
        extras = new Bundle();
        final Bundle carExtras = extras.getBundle("android.car.EXTENSIONS");
        final Bundle bundle2 = (carExtras != null) ? carExtras : new Bundle();
        final Bundle carExtensions = new Bundle(bundle2);
        final Bundle actionsBundle = new Bundle();
        for (int j = 0; j < invisibleActions.size(); ++j) {
          final String key = Integer.toString(j);
          final NotificationAction action = invisibleActions.get(j);
          final Bundle actionBundle = new Bundle();
          if (action.icon == null && action.iconRes != 0) {
            action.icon = IconCompat.createWithResource(this, action.iconRes);
          }
          final IconCompat icon = action.icon;
          actionBundle.putInt("icon", (icon != null) ? icon.getResId() : 0);
          actionBundle.putCharSequence("title", action.title);
          actionBundle.putParcelable("actionIntent", action.intent);
          final Bundle actionExtras =
              (action.extras != null) ? new Bundle(action.extras) : new Bundle();
          actionExtras.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
          actionBundle.putBundle("extras", actionExtras);
          actionBundle.putParcelableArray("remoteInputs", null);
          actionBundle.putBoolean("showsUserInterface", action.showsUserInterface);
          actionBundle.putInt("semanticAction", 0);
          actionsBundle.putBundle(key, actionBundle);
        }
        bundle2.putBundle("invisible_actions", actionsBundle);
        carExtensions.putBundle("invisible_actions", actionsBundle);
        extras.putBundle("android.car.EXTENSIONS", bundle2);
        builderExtras.putBundle("android.car.EXTENSIONS", carExtensions);
      } else {
        extras = null;
      }
      builder.setExtras(extras);
      ReplyCompat.setGroupKey(builder, null);
      BuilderCompat.setGroupAlertBehavior(builder, 0);
      BuilderCompat.setCategory(builder, null);
      BuilderCompat.setGroup(builder, null);
      BuilderCompat.setTimeoutAfter(builder, 0L);
      BuilderCompat.setVisibility(builder, 0);
      // With a channel id present, sound, defaults, lights and vibration are cleared on the
      // builder so the channel's own settings apply.
      if (!TextUtils.isEmpty(channelId)) {
        builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
      }
      final Iterator<Object> personIterator = persons.iterator();
      if (personIterator.hasNext()) {
        personIterator.next().getClass();
        throw new ClassCastException();
      }
      LocalOnlyCompat.setLocalOnly(builder, true);
      LocalOnlyCompat.setShortcutId(builder, null);
      final Notification foregroundNotification = builder.build();
      // The same id is reused by showTimeoutNotification, so its later notification replaces this
      // one.
      final int notificationId = MyApplication.sessionNotificationId;
      // From SDK 34 the ServiceNotifier34 helper is used, below it ServiceNotifier; both receive
      // the same id, notification and type value 2.
      if (Build.VERSION.SDK_INT >= 34) {
        ServiceNotifier34.startForeground(this, notificationId, foregroundNotification, 2);
      } else {
        ServiceNotifier.startForeground(this, notificationId, foregroundNotification, 2);
      }
    } catch (Exception ignore) {
    }

    // A null intent or one without extras yields no start event; the service then only registers
    // for events.
    final Bundle extras = intent != null ? intent.getExtras() : null;
    if (extras != null) {
      final Parcelable event = extras.getParcelable("serviceIntent");
      // Parceler unwraps the wrapper stored under serviceIntent back into the StartSessionEvent.
      startEvent = Parcels.unwrap(event);
    }

    var res = super.onStartCommand(intent, flags, startId);
    // Registration has to come before the post below, otherwise this service's own ASYNC
    // subscriber would miss the event.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    if (startEvent != null) {
      // The ASYNC subscriber runs on EventBus's background pool, so onStartCommand returns at once
      // instead of blocking on network calls.
      EventBus.getDefault().post(startEvent);
    }
    return res;
  }

  /**
   * Runs one session start on an EventBus background thread and, if that start fails after
   * creating a session, aborts the session it created.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(StartSessionEvent event) throws IOException {
    var busy = this.busy;
    var app = (MyApplication) getApplication();
    var restClient = ServiceFactory.getService(app);
    // Captured before startSession runs, because startSession writes the id of a newly created
    // session into event.sessionId.
    boolean isSessionChanged = event.sessionId != null;
    // Only one session start at a time; a start that arrives meanwhile is dropped.
    if (!busy.compareAndSet(false, true)) return;
    try {
      // Blocks for the whole session, heartbeat loop included, so busy stays true and further
      // start events are dropped until the session ends.
      startSession(restClient, event);
    } catch (Throwable e) {
      // Aborts only a session this call created: with sessionId null at entry and set later, e.g.
      // a socket error after createSession, the new id is aborted. StartSessionResponse is
      // excluded because it is the normal way results leave startSession.
      if (!isSessionChanged && !(e instanceof StartSessionResponse) && event.sessionId != null) {
        restClient.abortSession(event.sessionId, new SessionAbortRequest(e.getMessage())).execute();
      }
      throw e;
    } finally {
      // Cleared in finally so a later start is accepted whether the session ended normally, with a
      // result, or with an error.
      busy.set(false);
    }
  }

  /**
   * Each pong resets the idle clock, so the ten-minute countdown in showTimeoutNotification starts
   * over.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(PongActivityEvent pongActivityEvent) {
    lastHeartbeatNanos.set(System.nanoTime());
  }

  /**
   * Refreshes the idle clock, then stops the session through the client carried by the event, on
   * the EventBus background thread.
   */
  @Subscribe(threadMode = ThreadMode.ASYNC)
  public void onEvent(StopSessionEvent event) throws IOException {
    lastHeartbeatNanos.set(System.nanoTime());
    event.restClient.stopSession(event.sessionId).execute();
  }

  @SneakyThrows
  public final void startSession(NorvilixApi api, StartSessionEvent startEvent) {
    // A null token becomes the text null and is still sent for verification.
    final String jwt = String.valueOf(startEvent.token);
    RenewProxyTokenParams renewProxyTokenParams = new RenewProxyTokenParams();
    renewProxyTokenParams.proxyToken = jwt;
    final var verifyTokenResponse =
        api.verifyProxyToken(renewProxyTokenParams).execute();
    final var verifyTokenBody = verifyTokenResponse.body();
    // A missing body or any status other than success turns into UnauthorizedException carrying
    // the raw HTTP response.
    if (verifyTokenBody == null || !"success".equals(verifyTokenBody.verificationStatus)) {
      throw new UnauthorizedException(verifyTokenResponse.raw());
    }

    // UUID.fromString throws IllegalArgumentException if the returned client id is not in UUID
    // form.
    final UUID clientId = UUID.fromString(verifyTokenBody.getClientId());

    // Look for an already running session of this client.
    if (!startEvent.force) {
      SessionResponse restoreSessionResponse = null;
      // Statuses are queried one at a time with a limit of 1, and the first non-empty list wins,
      // so an ACTIVE session is preferred to HANDSHAKE, and HANDSHAKE to NEW.
      for (var sessionStatuses : new String[] {"ACTIVE", "HANDSHAKE", "NEW"}) {
        var apiResult =
            api.listSessions(clientId, null, null, sessionStatuses, 1).execute();
        var body = (SessionsResponse) apiResult.body();
        // An empty response body or session list throws NullPointerException, which onEvent treats
        // as a failure.
        Objects.requireNonNull(body);
        var sessions = body.getSessions();
        Objects.requireNonNull(sessions);
        if (!sessions.isEmpty()) {
          restoreSessionResponse = body.getSessions().get(0);
          break;
        }
      }
      if (restoreSessionResponse != null) {
        // Code 3 reports the running session's id instead of creating a new one.
        throw new StartSessionResponse(
            3,
            restoreSessionResponse.getUuid(),
            startEvent.productResponse,
            null,
            null);
      }
    }

    // The trial flag later selects the trial scheduling tag and the trial session hints.
    startEvent.isTrial = ((MyAccountResponse) api.getMyAccount().execute().body()).isTrial();

    // Find out if we can reuse the current server.
    boolean test = false;
    if (startEvent.serverResponse != null) {
      final var knownServerId = startEvent.serverResponse.serverId;
      var apiResult = api.getServer(knownServerId).execute();
      final var serverResponse = (ServerResponse) apiResult.body();

      // Test mode is on when forced or when the known server's clientId matches this client's id.
      test = startEvent.forceTest || serverResponse.clientId.equals(clientId);

      // Resuming a given session needs its server in BUSY or HANDSHAKE state, otherwise code 4; a
      // fresh start on a known server needs LISTEN, otherwise code 5. For example, a LISTEN server
      // with a given sessionId gives code 4.
      if (startEvent.sessionId != null) {
        if (!"BUSY".equals(serverResponse.state) && !"HANDSHAKE".equals(serverResponse.state)) {
          throw new StartSessionResponse(
              4,
              null,
              startEvent.productResponse,
              serverResponse,
              test);
        }
      } else if (!"LISTEN".equals(serverResponse.state)) {
        throw new StartSessionResponse(
            5,
            null,
            startEvent.productResponse,
            serverResponse,
            test);
      }
    }

    if (!test) {
      // Check if we have the minimum count of servers to start a session.
      final UUID productId = startEvent.productResponse.productId;
      // Without geo data, latitude and longitude go as null and the radius as 40076000; trial
      // accounts add the play_on_norvilix tag.
      final var getServerCountResponse =
          api.getServerCount(
                  productId,
                  startEvent.userGeo == null ? null : startEvent.userGeo.getLatitude(),
                  startEvent.userGeo == null ? null : startEvent.userGeo.getLongitude(),
                  startEvent.userGeo == null ? Integer.valueOf(40076000) : startEvent.userGeo.getRadius(),
                  startEvent.isTrial ? "play_on_norvilix" : null)
              .execute();

      final var serverCount = (Integer) getServerCountResponse.body();
      // A missing count or a count below 1, such as 0, ends the start with code 6 before any
      // session is created.
      if (serverCount == null || serverCount < 1) {
        throw new StartSessionResponse(
            6,
            null,
            startEvent.productResponse,
            null,
            false);
      }
    }

    // Create new session, if we failed to restore the session.

    if (startEvent.sessionId != null) {
      // A given session id that passed the checks above is reported with code 2 and is not
      // recreated.
      throw new StartSessionResponse(
          2,
          startEvent.sessionId,
          startEvent.productResponse,
          startEvent.serverResponse,
          test);
    }

    SessionResponse newSessionResponse;

    // Test sessions are created with the trial tag only, normal ones with scheduling hints built
    // from geo data and the trial flag; both take the first session in the response.
    if (test) {
      var httpCallResult =
          api.createTestSession(
                  new SessionCreateRequest(
                      startEvent.productResponse.productId,
                      startEvent.serverResponse == null ? null : startEvent.serverResponse.serverId,
                      startEvent.isTrial ? "play_on_norvilix" : null))
              .execute();
      var body = (SessionsResponse) httpCallResult.body();
      Objects.requireNonNull(body);
      newSessionResponse = body.getSessions().get(0);
    } else {
      var httpCallResult =
          api.createSession(
                  new SessionCreateRequest(
                      startEvent.productResponse.productId,
                      startEvent.serverResponse == null
                          ? null
                          : startEvent.serverResponse.serverId,
                      SessionCreateRequest.makeSchedHints(startEvent.userGeo, startEvent.isTrial)))
              .execute();
      var body = (SessionsResponse) httpCallResult.body();
      Objects.requireNonNull(body);
      newSessionResponse = body.getSessions().get(0);
    }

    // From here on onEvent knows this call created a session and aborts it on failure.
    startEvent.sessionId = newSessionResponse.getUuid();
    // Both timestamps start at session creation, so the first timeout notification can appear only
    // after more than 40 seconds.
    lastHeartbeatNanos.set(System.nanoTime());
    lastNotifyNanos.set(System.nanoTime());
    var call = api.getEndpoints(startEvent.getSessionId()).execute();
    var endpointsResponse = (EndpointsResponse) call.body();

    // A single-thread group runs every completion handler on one thread, and shutdownNow in the
    // finally block closes all channels opened in it.
    var asyncCh = AsynchronousChannelGroup.withFixedThreadPool(1, Executors.defaultThreadFactory());
    try {
      LinkedList<EndpointStat> endpointStats = new LinkedList<>();

      Objects.requireNonNull(endpointsResponse);
      for (var endpointResponse : endpointsResponse.endpoints) {
        var socketChannel = AsynchronousSocketChannel.open(asyncCh);
        // TCP_NODELAY lets the one-byte probes and the short handshake go out without being held
        // back for coalescing.
        socketChannel.setOption(StandardSocketOptions.TCP_NODELAY, true);
        var endpointStat = new EndpointStat();
        endpointStat.endpointResponse = endpointResponse;
        endpointStat.socketChannel = socketChannel;
        endpointStats.add(endpointStat);
      }

      // Synchronized because the group's thread adds to the list while this thread reads it.
      var alive = Collections.synchronizedList(new LinkedList<EndpointStat>());
      var readAndSuppressErrorsHandler =
          new LatchCompletionHandler(
              0, alive);

      // Connects are only started here; an endpoint whose connect cannot even start is skipped.
      for (var endpointStat : endpointStats) {
        var endpoint = endpointStat.endpointResponse;
        var address = new InetSocketAddress(endpoint.ip, endpoint.port);
        try {
          endpointStat.socketChannel.connect(
              address,
              endpointStat,
              readAndSuppressErrorsHandler);
        } catch (Exception e) {
        }
      }

      // Waits 3 seconds for connects, or 8 seconds in total if none has connected by then.
      Thread.sleep(3000);

      if (alive.isEmpty()) Thread.sleep(5000);

      // Six rounds of one-byte probes to every reachable endpoint.
      // A copy is probed, as the connect handler may still add to the list; an endpoint that
      // connects later misses rounds and fails the filter below anyway.
      alive = new ArrayList<>(alive);
      // One counter is shared by all six rounds, while each round gets its own handler stamped
      // with that round's start time.
      var counter = new AtomicInteger();
      for (int i = 0; i < 6; i++) {
        var now = System.nanoTime();
        var handler =
            new CounterCompletionHandler(now, counter);
        for (var endpointStat : alive) {
          try {
            // After put the position is 1; flip sets the limit to 1 and the position to 0, so the
            // write sends exactly one byte.
            var buffer = ByteBuffer.allocate(1);
            buffer.put((byte) 104);
            ((Buffer) buffer).flip();
            // The returned Future is not awaited; a write that cannot start on a channel throws
            // and is skipped.
            endpointStat.socketChannel.write(buffer);
          } catch (Exception e) {
          }
        }
        for (var endpointStat : alive) {
          var buffer = ByteBuffer.allocate(1);
          // Round i's reply buffer goes into slot i, so byteBuffers must have at least six slots;
          // the filter and comparator below receive the EndpointStat objects that hold them.
          endpointStat.byteBuffers[i] = buffer;
          try {
            endpointStat.socketChannel.read(buffer, endpointStat, handler);
          } catch (Exception e) {
          }
        }
        // With a 100 ms pause per round, the six rounds take about 600 ms plus send time.
        Thread.sleep(100);
      }

      // Polls once a second for up to 10 seconds and stops at the first second in which the
      // counter is above 0.
      for (int i = 0; i < 10; i++) {
        Thread.sleep(1000);
        if (counter.get() > 0) {
          break;
        }
      }

      // The stream is lazy: the filter and comparator run only when connectEndpoints calls
      // toArray.
      Stream<EndpointStat> sortedEndpoints =
          alive.stream()
              .filter(new ConnectionFilterPredicate(0))
              .sorted(new EndpointComparator(1));

      // Returns only when the session's heartbeat loop has ended, so the channel group stays open
      // for the whole session.
      connectEndpoints(api, startEvent, sortedEndpoints, test, asyncCh);
    } finally {
      // Closes every channel of the group, the live session's one included, whether
      // connectEndpoints returned or threw.
      asyncCh.shutdownNow();
    }

    // Reached only after the heartbeat loop of a started session has ended.
    throw new StartSessionResponse(
        1, startEvent.sessionId, startEvent.productResponse, startEvent.serverResponse, test);
  }

  /**
   * Tries the ranked endpoints in order until one accepts the session, then runs the heartbeat
   * loop until it fails.
   */
  public final void connectEndpoints(
      NorvilixApi api, StartSessionEvent startEvent, Stream<EndpointStat> stream, boolean test,
      AsynchronousChannelGroup asyncCh)
      throws StartSessionResponse, IOException {
    // Collecting runs the filter and the sort; index 0 is the best-ranked endpoint.
    var connectedEndpoints = stream.toArray(EndpointStat[]::new);

    // Only the first endpoint keeps its probed connection; the others are closed now and reopened
    // on a new channel when their turn comes.
    for (int i = 1; i < connectedEndpoints.length; i++) {
      var c = connectedEndpoints[i].socketChannel;
      try {
        c.close();
      } catch (Exception ignore) {
      }
    }
    StartedSessionEvent startedSessionEvent = null;
    // One token is made for all attempts and set on each session id that gets tried.
    startEvent.sessionToken = UUID.randomUUID();
    for (int i = 0; i < connectedEndpoints.length; i++) {
      try {
        // Later attempts take a copy of the session through copySession, because each failed
        // attempt has aborted the current one.
        if (i > 0)
          startEvent.sessionId =
              ((SessionsResponse) api.copySession(startEvent.sessionId).execute().body())
                  .getSessions()
                  .get(0)
                  .getUuid();

        api.updateSessionToken(startEvent.sessionId, startEvent.sessionToken).execute();

        var connectedEndpoint = connectedEndpoints[i];
        // Test sessions skip the handshake; on a handshake failure the session is aborted and the
        // exception goes to the outer catch, which moves on to the next endpoint.
        if (!test) {
          try {
            api.startHandshake(
                    startEvent.sessionId, connectedEndpoint.endpointResponse.serverId)
                .execute();
          } catch (Exception e) {
            api.abortSession(startEvent.sessionId, new SessionAbortRequest("handshake 400 error"))
                .execute();
            throw e;
          }
        }

        // 's', the session id in ASCII, then 1; the endpoint answers with a single byte.
        var message = ByteBuffer.allocate(38).put((byte) 115);
        // The 38 bytes hold the marker, 36 ASCII characters of id and the trailing 1; longer id
        // text throws BufferOverflowException, which the outer catch handles.
        message.put(String.valueOf(startEvent.sessionId).getBytes(StandardCharsets.US_ASCII))
            .put((byte) 1);
        ((Buffer) message).flip();
        // A new buffer is zero-filled, so its byte stays 0 unless a reply arrives.
        var buffer = ByteBuffer.allocate(1);

        // The latch goes to the handler that completes the reply read; the wait below ends when
        // the latch reaches zero or after three seconds.
        var countDownLatch = new CountDownLatch(1);
        var readThenWriteHandler = new LatchCompletionHandler(
            1, countDownLatch);

        // The first endpoint reuses its open channel, writing and then reading at once; the others
        // connect first and pass the message, the buffer and the read handler on to
        // WriteThenReadHandler.
        if (i == 0) {
          connectedEndpoint.socketChannel.write(message);
          connectedEndpoint.socketChannel.read(buffer, connectedEndpoint, readThenWriteHandler);
        } else {
          var endpoint = connectedEndpoint.endpointResponse;
          var address = new InetSocketAddress(endpoint.ip, endpoint.port);
          var writeThenReadHandler =
              new WriteThenReadHandler(
                  connectedEndpoint, message, buffer, readThenWriteHandler);
          try {
            // The channel closed above cannot connect again, so a new one is opened
            connectedEndpoint.socketChannel = AsynchronousSocketChannel.open(asyncCh)
                .setOption(StandardSocketOptions.TCP_NODELAY, true);
            connectedEndpoint.socketChannel.connect(address, connectedEndpoint, writeThenReadHandler);
          } catch (Exception e) {
            api.abortSession(startEvent.sessionId, new SessionAbortRequest("handshake 400 error"))
                .execute();
            throw e;
          }
        }
        // The await result is not checked: after a three-second timeout the buffer still holds 0
        // and is treated like a reply of 0.
        countDownLatch.await(3, TimeUnit.SECONDS);

        // An absolute get reads byte 0 whatever the buffer's position; a 0 aborts this attempt and
        // the next endpoint is tried on a copied session.
        if (buffer.get(0) == 0) {
          api.abortSession(startEvent.sessionId, new SessionAbortRequest("esme returned 0"))
              .execute();
          continue;
        }
        // The started event is posted before activation; if activateSession throws, the catch
        // resets it and the search goes on.
        startedSessionEvent = new StartedSessionEvent(startEvent, connectedEndpoint.endpointResponse);
        EventBus.getDefault().post(startedSessionEvent);
        api.activateSession(startEvent.sessionId).execute();
        break;
      } catch (Exception e) {
        // A failure on one endpoint is published and the loop moves on, so one bad endpoint does
        // not end the search.
        // An endpoint whose activation failed does not count as started.
        startedSessionEvent = null;
        EventBus.getDefault().post(e);
      }
    }
    // Covers an empty endpoint list and every attempt failing; the current session id, possibly a
    // copy, is aborted and code 7 returned.
    if (startedSessionEvent == null) {
      api.abortSession(startEvent.sessionId, new SessionAbortRequest("no endpoint has passed tests"))
          .execute();
      throw new StartSessionResponse(
          7, startEvent.sessionId, startEvent.productResponse, null, null);
    }

    // Every 15 seconds sends a heartbeat, updates the timeout notification and pings the player;
    // the first exception, an interruption included, ends the loop with a StoppedSessionEvent and
    // a normal return.
    try {
      for (; ; ) {
        Thread.sleep(15000);
        api.registerClientHeartbeat(startEvent.sessionId).execute();
        showTimeoutNotification(api, startEvent, startedSessionEvent);
        EventBus.getDefault().post(new PingActivityEvent());
      }
    } catch (Exception e) {
      EventBus.getDefault().post(new StoppedSessionEvent());
    }
  }

  /**
   * Stops the session once the player has been silent past ten minutes; otherwise, after more than
   * 20 idle seconds, reposts a countdown notification at most once per 40 seconds.
   */
  public final void showTimeoutNotification(
      NorvilixApi api, StartSessionEvent startEvent, StartedSessionEvent startedSessionEvent)
      throws IOException {
    final long timeOutMinutes = 10;
    // Idle time is cut to whole minutes: 450 idle seconds give 7 minutes, so 3 remain; 11 idle
    // minutes give -1.
    final long minutesRemain = timeOutMinutes - ((System.nanoTime() - lastHeartbeatNanos.get()) / 1000L / 1000L / 1000L / 60L);
    // Only a negative value stops the session, so at exactly 10 idle minutes the notification
    // still appears with 0 minutes. Checked every 15 seconds, a new notification appears at most
    // about every third loop turn, as 45 seconds is the first check past 40.
    if (minutesRemain < 0) {
      api.stopSession(startEvent.sessionId).execute();
    } else if ((System.nanoTime() - lastHeartbeatNanos.get()) / 1000L / 1000L / 1000L > 20L
        && (System.nanoTime() - lastNotifyNanos.get()) / 1000L / 1000L / 1000L > 2 * 20L) {

      // Both intents carry the started session; the first has no action, the second carries the
      // close action.
      final PendingIntent contentIntent = createPlayerIntent(null, startedSessionEvent);
      final PendingIntent deleteIntent = createPlayerIntent("com.norvilix.eate.ACTION_SESSION_CLOSE", startedSessionEvent);

      final String channelId = MyApplication.sessionChannelId;

      final ArrayList<NotificationAction> notificationActions = new ArrayList<>();
      final ArrayList<Object> persons = new ArrayList<>();
      final ArrayList<NotificationAction> invisibleActions = new ArrayList<>();

      final Notification notification = new Notification();
      notification.when = System.currentTimeMillis();
      notification.audioStreamType = -1;
      final ArrayList<String> people = new ArrayList<>();
      final int iconResId = R.drawable.launcher_icon;
      notification.icon = iconResId;
      final String text = "Сессия продолжаетcя. Через "
          + (timeOutMinutes - (System.nanoTime() - lastHeartbeatNanos.get()) / 1000L / 1000L / 1000L / 60L)
          + " минут будет закрыта автоматически";
      // Text longer than 5120 characters is cut to its first 5120.
      final CharSequence contentText = text.length() > 5120 ? text.subSequence(0, 5120) : text;
      final CharSequence contentInfo = null;
      final CharSequence tickerText = null;
      final PendingIntent pendingIntent = null;
      // The Continue button opens the player; the End button sends the close action.
      notificationActions.add(new NotificationAction("Продолжить", contentIntent));
      notificationActions.add(new NotificationAction("Завершить", deleteIntent));
      // Setting 16 makes the later (flags3 & 0x10) test true, so the notification is
      // auto-cancelled on tap; the other flag tests stay false.
      notification.flags |= 16;

      final NotificationManager notificationManager =
          (NotificationManager) getSystemService("notification");
      // Posting under the foreground notification's id replaces that notification instead of
      // adding a second one.
      final int id2 = MyApplication.sessionNotificationId;
      final Bundle extras2 = new Bundle();
      final Notification.Builder h =
          BuilderCompat.create(this, channelId);
      final Notification.Builder setWhen =
          h.setWhen(notification.when);
      final int smallIcon = notification.icon;
      final Notification.Builder setWhen2 =
          setWhen.setSmallIcon(smallIcon, notification.iconLevel);
      final RemoteViews contentView = notification.contentView;
      final Notification.Builder setWhen3 =
          setWhen2.setContent(contentView);
      final long[] vibrate = notification.vibrate;
      final Notification.Builder setWhen4 =
          setWhen3.setTicker(tickerText, null).setVibrate(vibrate);
      final int ledARGB = notification.ledARGB;
      final int ledOnMS = notification.ledOnMS;
      final int ledOffMS = notification.ledOffMS;
      final Notification.Builder setWhen5 =
          setWhen4.setLights(ledARGB, ledOnMS, ledOffMS);
      final int flags2 = notification.flags;
      final Notification.Builder onlyAlertOnce =
          setWhen5.
          setOngoing((flags2 & 0x2) != 0x0).setOnlyAlertOnce((flags2 & 0x8) != 0x0);
      final int flags3 = notification.flags;
      final Notification.Builder setWhen6 =
          onlyAlertOnce.setAutoCancel((flags3 & 0x10) != 0x0).setDefaults(notification.defaults);
      final Notification.Builder setWhen7 =
          setWhen6.setContentTitle("Playhub");
      // The content intent is null, so only the two action buttons carry the pending intents.
      final Notification.Builder channel =
          setWhen7.setContentText(contentText)
          .setContentInfo(contentInfo).setContentIntent(null);
      final PendingIntent deleteIntent2 = notification.deleteIntent;
      final Notification.Builder setWhen8 =
          channel.setDeleteIntent(deleteIntent2);
      final int flags4 = notification.flags;
      final Notification.Builder onlyAlertOnce2 =
          setWhen8.setFullScreenIntent(pendingIntent, (flags4 & 0x80) != 0x0);
      final Notification.Builder setWhen9 =
          onlyAlertOnce2.setNumber(0).setProgress(0, 0, false);
      ActionBuilderCompat.setStyle(setWhen9, null);
      // Priority 2 here, against 0 for the foreground notification.
      final Notification.Builder setWhen10 =
          setWhen9.setSubText(null)
          .setUsesChronometer(false)
          .setPriority(2);
      // Each action gets its icon built from its resource id if it has only that id, and a null
      // icon if it has neither; it is then converted into a platform action.
      for (final NotificationAction action : notificationActions) {
        if (action.icon == null && action.iconRes != 0) {
          final int iconRes3 = action.iconRes;
          action.icon = IconCompat.createWithResource(this, iconRes3);
        }
        final IconCompat icon2 = action.icon;
        Icon icon3 = null;
        if (icon2 != null) {
          icon3 = IconHelper.toIcon(icon2, null);
        }
        final CharSequence title = action.title;
        final PendingIntent intent = action.intent;
        final Notification.Action.Builder builder =
            ActionBuilderCompat.createBuilder(icon3, title, intent);
        // The action's extras are copied into a new Bundle, so the flags added here do not touch
        // the action's own bundle.
        final Bundle example =
            (action.extras != null) ? new Bundle(action.extras) : new Bundle();
        final boolean allowGeneratedReplies = action.allowGeneratedReplies;
        example.putBoolean("android.support.allowGeneratedReplies", allowGeneratedReplies);
        final int sdk_INT = Build.VERSION.SDK_INT;
        ReplyCompat.setAllowGeneratedReplies(builder, allowGeneratedReplies);
        example.putInt("android.support.action.semanticAction", 0);
        SemanticCompat.setSemanticAction(builder, 0);
        LocalOnlyCompat.setShowsUserInterface(builder, false);
        if (sdk_INT >= 31) {
          AuthCompat.setAuthRequired(builder, false);
        }
        example.putBoolean("android.support.action.showsUserInterface", action.showsUserInterface);
        ExtenderCompat.addExtras(builder, example);
        ExtenderCompat.addAction(setWhen10, ExtenderCompat.build(builder));
      }
      final Notification.Builder setWhen11 =
          setWhen10.setShowWhen(true);
      ExtenderCompat.setShowWhen(setWhen11, false);
      ExtenderCompat.setGroup(setWhen11, null);
      ExtenderCompat.setSortKey(setWhen11, null);
      ExtenderCompat.setGroupSummary(setWhen11, false);
      BuilderSetters.setChannel(setWhen11, null);
      BuilderSetters.setColor(setWhen11, 0);
      final int visibility = 1;
      // Visibility value 1 here, against 0 for the foreground notification.
      BuilderSetters.setVisibility(setWhen11, visibility);
      BuilderSetters.setNumber(setWhen11, null);
      BuilderSetters.setSound(setWhen11, notification.sound, notification.audioAttributes);
      if (!people.isEmpty()) {
        final Iterator<String> iterator2 = people.iterator();
        while (iterator2.hasNext()) {
          BuilderSetters.addPerson(setWhen11, iterator2.next());
        }
      }
      Bundle extras3;
      if (invisibleActions.size() > 0) {
        extras3 = new Bundle();
        final Bundle getCarExtras = extras3.getBundle("android.car.EXTENSIONS");
        final Bundle bundle2 = (getCarExtras != null) ? getCarExtras : new Bundle();
        final Bundle carExtensions = new Bundle(bundle2);
        final Bundle bundle3 = new Bundle();
        for (int j = 0; j < invisibleActions.size(); ++j) {
          final String key = Integer.toString(j);
          final NotificationAction action = invisibleActions.get(j);
          final Bundle bundle4 = new Bundle();
          if (action.icon == null && action.iconRes != 0) {
            final int iconRes3 = action.iconRes;
            action.icon = IconCompat.createWithResource(this, iconRes3);
          }
          final IconCompat icon5 = action.icon;
          final int n = (icon5 != null) ? icon5.getResId() : 0;
          bundle4.putInt("icon", n);
          bundle4.putCharSequence("title", action.title);
          bundle4.putParcelable("actionIntent", action.intent);
          final Bundle extras4 =
              (action.extras != null) ? new Bundle(action.extras) : new Bundle();
          extras4.putBoolean("android.support.allowGeneratedReplies", action.allowGeneratedReplies);
          bundle4.putBundle("extras", extras4);
          bundle4.putParcelableArray("remoteInputs", null);
          bundle4.putBoolean("showsUserInterface", action.showsUserInterface);
          bundle4.putInt("semanticAction", 0);
          bundle3.putBundle(key, bundle4);
        }
        bundle2.putBundle("invisible_actions", bundle3);
        carExtensions.putBundle("invisible_actions", bundle3);
        extras3.putBundle("android.car.EXTENSIONS", bundle2);
        extras2.putBundle("android.car.EXTENSIONS", carExtensions);
      }
      else {
        extras3 = null;
      }
      setWhen11.setExtras(extras3);
      ReplyCompat.setGroupKey(setWhen11, null);
      BuilderCompat.setGroupAlertBehavior(setWhen11, 0);
      BuilderCompat.setCategory(setWhen11, null);
      BuilderCompat.setGroup(setWhen11, null);
      BuilderCompat.setTimeoutAfter(setWhen11, 0L);
      BuilderCompat.setVisibility(setWhen11, 0);
      if (!TextUtils.isEmpty(channelId)) {
        setWhen11.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
      }
      final Iterator<Object> iterator3 = persons.iterator();
      if (iterator3.hasNext()) {
        iterator3.next().getClass();
        throw new ClassCastException();
      }
      LocalOnlyCompat.setLocalOnly(setWhen11, true);
      LocalOnlyCompat.setShortcutId(setWhen11, null);
      // The time is recorded after posting, so the 40-second gap counts from this notification.
      notificationManager.notify(id2, setWhen11.build());
      lastNotifyNanos.set(System.nanoTime());
    }
  }

  /**
   * Builds a PendingIntent that opens PlayerActivity with the started session parceled in its
   * extras; the action tells a plain open apart from a close request.
   */
  public final PendingIntent createPlayerIntent(String action, StartedSessionEvent startedSessionEvent) {
    Intent intent = new Intent(action, null, this, PlayerActivity.class);
    // Parceler wraps the event so it can travel as a Parcelable under the key sessionParams.
    intent.putExtra("sessionParams", Parcels.wrap(startedSessionEvent));
    intent.setFlags(268468224);
    // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
    // merge it with an earlier one of the same request code; FLAG_IMMUTABLE stops the receiver
    // from altering it.
    return PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }
}
