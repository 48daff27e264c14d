/*
 * Holds process-wide singletons for a streaming session: bounded queues, worker threads that drain
 * them, a codec holder, touch-gesture state, a catalog store and the app's preferences. Each
 * static getter takes the shared lock, builds its object on the first call and returns that same
 * instance afterwards. Thread getters first obtain the queue they are handed, then start the
 * thread before returning it. releaseResources reverses this: it frees the codec, interrupts and
 * joins the threads, nulls them so the getters build fresh ones, and clears the queues while
 * keeping the queue objects. The constructor installs an indexed default EventBus, and
 * saveAuthToken writes a token into the plain preferences file.
 */
package com.norvilix.eate;

import app.gesture.InputDeviceWatcher;
import app.gesture.MessageHandler;
import app.gesture.TouchGesture;
import app.keys.MultiHolder;
import app.serverlist.CatalogStore;

import audio.AudioThread;

import core.EventIndex;
import app.core.TokenStore;

import media.CodecHolder;

import packets.Header;

import socket.SocketReader;
import socket.SocketWriter;

import android.app.Application;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PointerIcon;

import org.greenrobot.eventbus.EventBus;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class MyApplication extends Application implements TokenStore {
    /**
     * Zero-length array used only as a monitor. Every static getter and releaseResources
     * synchronize on it, so lazy creation never interleaves with teardown; Java monitors are
     * reentrant, so a getter may call another getter while holding it.
     */
    public static final Object[] lock = new Object[0];
    public static CatalogStore cacheManager;
    public static MultiHolder networkClient;
    public static TouchGesture deviceState;
    public static InputDeviceWatcher sessionHelper;
    public static Header configHolder;
    public static SharedPreferences prefs;
    /**
     * Capacities set by the getters: task 16, pending 16, frame 2048, packet 2048, decoder 16.
     * decoderQueue has no getter of its own and is only created inside getEncoderThread.
     */
    public static ArrayBlockingQueue taskQueue, pendingQueue, frameQueue, packetQueue, decoderQueue;
    public static CodecHolder codecHolder;
    /**
     * No getter here creates these two; releaseResources interrupts and joins them before the
     * socket threads.
     */
    public static AudioThread senderThread, receiverThread;
    public static SocketReader readerThread, writerThread, decoderThread, encoderThread;
    public static SocketWriter monitorThread;
    public static Handler handler;
    public static HandlerThread handlerThread;
    public static PointerIcon pointerIcon;
    public static TouchGesture touchGesture;
    /**
     * Neither flag is read or written in this class; AtomicBoolean lets any thread use them
     * without taking the lock.
     */
    public static final AtomicBoolean isRunning = new AtomicBoolean(false);

    public static final AtomicBoolean isReady = new AtomicBoolean(true);
    public static final String sessionChannelId = "session_state_channel_id";
    public static final int sessionNotificationId = 1;
    /**
     * Monitor for getPrefs only, separate from the static lock, so preference reads never wait
     * behind thread setup or teardown.
     */
    public final Object[] instanceLock = new Object[0];

    public MyApplication() {
        // Runs in the Application constructor, before onCreate, so later EventBus.getDefault()
        // calls get the bus built with the generated index. installDefaultEventBus throws if a
        // default bus already exists, so this must be the first code to touch it.
        EventBus.builder().addIndex(new EventIndex()).installDefaultEventBus();
    }

    /**
     * The MessageHandler is attached before the object is stored in deviceState, so no caller can
     * see a TouchGesture without its handler. The separate touchGesture field is not set here.
     */
    public static TouchGesture getDeviceState() {
        TouchGesture inputDeviceWatcher;
        synchronized (lock) {
            try {
                if (deviceState == null) {
                    TouchGesture inputDeviceHomeHolder = new TouchGesture();
                    inputDeviceHomeHolder.handler = new MessageHandler(inputDeviceHomeHolder);
                    deviceState = inputDeviceHomeHolder;
                    return inputDeviceHomeHolder;
                }
                inputDeviceWatcher = deviceState;
            } catch (Throwable th) {
                // The catch only rethrows, so any exception leaves unchanged and the monitor is
                // released on the way out.
                throw th;
            }
        }
        return inputDeviceWatcher;
    }

    public final SharedPreferences getPrefs() {
        synchronized (this.instanceLock) {
            try {
                if (prefs == null) {
                    // Mode 0 is Context.MODE_PRIVATE. The result is cached in the static prefs
                    // field, so later calls skip the lookup.
                    SharedPreferences plain = getSharedPreferences("app_shared_plain_prefs", 0);
                    prefs = plain;
                    return plain;
                }
                return prefs;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static SocketWriter getMonitorThread() {
        SocketWriter socketWriter;
        synchronized (lock) {
            try {
                if (monitorThread == null) {
                    // getPacketQueue re-enters the lock already held, creating the 2048-slot queue
                    // on first use, so the writer never gets a null queue.
                    SocketWriter keepAliveSender = new SocketWriter(getPacketQueue());
                    // Set before start(): Thread.start makes writes done before it visible to the
                    // new thread, so the thread's first read sees 0.
                    keepAliveSender.lastKeepAlive = 0L;
                    monitorThread = keepAliveSender;
                    keepAliveSender.start();
                    return monitorThread;
                }
                socketWriter = monitorThread;
            } catch (Throwable th) {
                throw th;
            }
        }
        return socketWriter;
    }

    public static BlockingQueue getPendingQueue() {
        synchronized (lock) {
            try {
                if (pendingQueue == null) {
                    ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(16);
                    pendingQueue = arrayBlockingQueue;
                    return arrayBlockingQueue;
                }
                return pendingQueue;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * The integer passed to SocketReader differs per getter: 0 here with the pending queue, 1 with
     * the frame queue, 2 with the decoder queue, 3 with the task queue.
     */
    public static SocketReader getWriterThread() {
        SocketReader socketReaderThread;
        synchronized (lock) {
            try {
                if (writerThread == null) {
                    SocketReader socketReaderThread2 = new SocketReader(getPendingQueue(), 0);
                    writerThread = socketReaderThread2;
                    socketReaderThread2.start();
                    return writerThread;
                }
                socketReaderThread = writerThread;
            } catch (Throwable th) {
                throw th;
            }
        }
        return socketReaderThread;
    }

    public static BlockingQueue getFrameQueue() {
        synchronized (lock) {
            try {
                if (frameQueue == null) {
                    // 2048 slots, matching packetQueue; the smaller queues hold 16 items.
                    ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(2048);
                    frameQueue = arrayBlockingQueue;
                    return arrayBlockingQueue;
                }
                return frameQueue;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static SocketReader getDecoderThread() {
        SocketReader socketReaderThread;
        synchronized (lock) {
            try {
                if (decoderThread == null) {
                    SocketReader socketReaderThread2 = new SocketReader(getFrameQueue(), 1);
                    decoderThread = socketReaderThread2;
                    socketReaderThread2.start();
                    return decoderThread;
                }
                socketReaderThread = decoderThread;
            } catch (Throwable th) {
                throw th;
            }
        }
        return socketReaderThread;
    }

    public static SocketReader getEncoderThread() {
        SocketReader socketReaderThread;
        synchronized (lock) {
            try {
                if (encoderThread == null) {
                    // The inner block locks the monitor this thread already holds, so it never
                    // waits; it only guards creating decoderQueue.
                    synchronized (lock) {
                        try {
                            // Created only when absent. releaseResources clears this queue but
                            // keeps it, so a restarted encoder thread reuses the same object.
                            if (decoderQueue == null) {
                                decoderQueue = new ArrayBlockingQueue(16);
                            }
                        } catch (Throwable th) {
                            throw th;
                        }
                    }
                    SocketReader socketReaderThread2 = new SocketReader(decoderQueue, 2);
                    encoderThread = socketReaderThread2;
                    socketReaderThread2.start();
                    return encoderThread;
                }
                socketReaderThread = encoderThread;
            } catch (Throwable th2) {
                throw th2;
            }
        }
        return socketReaderThread;
    }

    public static BlockingQueue getTaskQueue() {
        synchronized (lock) {
            try {
                if (taskQueue == null) {
                    ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(16);
                    taskQueue = arrayBlockingQueue;
                    return arrayBlockingQueue;
                }
                return taskQueue;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    public static CodecHolder getCodecHolder() {
        CodecHolder holder;
        synchronized (lock) {
            try {
                if (codecHolder == null) {
                    CodecHolder newHolder = new CodecHolder();
                    // The holder starts with state 0 and no codec; the codec is assigned elsewhere
                    // and released in releaseResources.
                    newHolder.state = 0;
                    codecHolder = newHolder;
                    return newHolder;
                }
                holder = codecHolder;
            } catch (Throwable th) {
                throw th;
            }
        }
        return holder;
    }

    public static SocketReader getReaderThread() {
        SocketReader socketReaderThread;
        synchronized (lock) {
            try {
                if (readerThread == null) {
                    SocketReader socketReaderThread2 = new SocketReader(getTaskQueue(), 3);
                    readerThread = socketReaderThread2;
                    socketReaderThread2.start();
                    return readerThread;
                }
                socketReaderThread = readerThread;
            } catch (Throwable th) {
                throw th;
            }
        }
        return socketReaderThread;
    }

    public static BlockingQueue getPacketQueue() {
        synchronized (lock) {
            try {
                if (packetQueue == null) {
                    ArrayBlockingQueue arrayBlockingQueue = new ArrayBlockingQueue(2048);
                    packetQueue = arrayBlockingQueue;
                    return arrayBlockingQueue;
                }
                return packetQueue;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Unlike the threads and codec, cacheManager is never nulled in releaseResources, so one
     * CatalogStore lasts for the whole process.
     */
    public static CatalogStore getSessionManager() {
        CatalogStore sessionSharingHandler;
        synchronized (lock) {
            if (cacheManager == null) {
                cacheManager = new CatalogStore();
            }
            sessionSharingHandler = cacheManager;
        }
        return sessionSharingHandler;
    }

    public static void interruptThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Waits at most 5000 ms and then returns even if the thread is still alive. With seven joins
     * in releaseResources the worst case is about 35 s, all spent holding the lock.
     */
    public static void joinThread(Thread thread) throws InterruptedException {
        if (thread != null) {
            thread.join(5000L);
        }
    }

    // Releases the codec, stops all worker threads and empties the queues.
    public static void releaseResources() throws InterruptedException {
        // The whole teardown holds the lock, so a getter called meanwhile blocks and then builds a
        // fresh instance instead of returning one being shut down.
        synchronized (lock) {
            try {
                CodecHolder holder = codecHolder;
                if (holder != null) {
                    MediaCodec mediaCodec = holder.codec;
                    if (mediaCodec != null) {
                        try {
                            // stop() throws IllegalStateException when the codec is not in a
                            // started state; catching it lets release() still run.
                            mediaCodec.stop();
                        } catch (IllegalStateException unused) {
                        }
                        holder.codec.release();
                        holder.codec = null;
                    }
                    // Nulling the holder makes the next getCodecHolder call build a new one with
                    // state 0.
                    codecHolder = null;
                }
                interruptThread(senderThread);
                interruptThread(receiverThread);
                joinThread(senderThread);
                joinThread(receiverThread);
                // All five socket threads are interrupted before any join, so they shut down in
                // parallel while the joins wait one after another.
                interruptThread(readerThread);
                interruptThread(writerThread);
                interruptThread(decoderThread);
                interruptThread(encoderThread);
                interruptThread(monitorThread);
                joinThread(readerThread);
                joinThread(writerThread);
                joinThread(decoderThread);
                joinThread(encoderThread);
                joinThread(monitorThread);
                // A Thread object can't be started twice, so the references are dropped and the
                // getters create and start new threads next time. If a join throws
                // InterruptedException, these assignments and the queue clearing below are
                // skipped.
                senderThread = null;
                receiverThread = null;
                readerThread = null;
                writerThread = null;
                decoderThread = null;
                encoderThread = null;
                monitorThread = null;
                // Queues are cleared rather than nulled, so items left from the old session never
                // reach the new threads, and the same queue objects are reused.
                ArrayBlockingQueue arrayBlockingQueue = taskQueue;
                if (arrayBlockingQueue != null) {
                    arrayBlockingQueue.clear();
                }
                ArrayBlockingQueue arrayBlockingQueue2 = pendingQueue;
                if (arrayBlockingQueue2 != null) {
                    arrayBlockingQueue2.clear();
                }
                ArrayBlockingQueue arrayBlockingQueue3 = frameQueue;
                if (arrayBlockingQueue3 != null) {
                    arrayBlockingQueue3.clear();
                }
                ArrayBlockingQueue arrayBlockingQueue4 = packetQueue;
                if (arrayBlockingQueue4 != null) {
                    arrayBlockingQueue4.clear();
                }
                ArrayBlockingQueue arrayBlockingQueue5 = decoderQueue;
                if (arrayBlockingQueue5 != null) {
                    arrayBlockingQueue5.clear();
                }
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    @Override
    public final void saveAuthToken(String token) {
        SharedPreferences.Editor edit = getPrefs().edit();
        // Stored under the "X-Auth-Token" key. apply() updates the in-memory preferences at once
        // and writes to disk in the background; a null token removes the key.
        edit.putString("X-Auth-Token", token);
        edit.apply();
    }
}
