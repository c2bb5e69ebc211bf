/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository): VgSurfaceView, the engine's
 * GL surface. It draws nothing: no GL context is made. It owns the engine application from the start, runs the
 * queued events in order on its own thread (the "GL thread"), and draws a frame when one is requested:
 * onDrawFrame (the engine's frame: it runs the engine's post-draw callbacks once), then nothing else.
 * onSurfaceChanged is called on the GL thread when the view gets its size. A tap (down and up without moving)
 * is handed to the engine, which picks the place or geometry under it; a drag (the fingers' centre moving) and a
 * pinch (their spread changing) are handed to the selected manipulator, which moves the camera.
 * Subclasses hook onDrawFrame / onSurfaceChanged (calling super).
 */
package com.renlevex.libVisioMove;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VgSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "VgSurfaceView";
    private static final float TAP_SLOP_PX = 16f;

    private final VgIApplication mApplication;
    private final ScheduledThreadPoolExecutor mGLExecutor;
    private volatile Thread mGLThread;

    private final Object mFrameLock = new Object();
    private boolean mRendering = true;
    private boolean mResumed = true;
    private boolean mFramePending = false;
    private boolean mFrameRequested = false;

    private int mWidth;
    private int mHeight;
    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;
    private float mLastX;
    private float mLastY;
    private float mLastSpan;

    public VgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGLExecutor = new ScheduledThreadPoolExecutor(1, pRunnable -> {
            Thread lThread = new Thread(pRunnable, "VgGLThread");
            lThread.setDaemon(true);
            mGLThread = lThread;
            return lThread;
        });
        mApplication = new VgIApplication(this);
    }

    public VgIApplication getApplication() {
        return mApplication;
    }

    /** Runs on the GL thread, after the events queued before it. */
    @Override
    public void queueEvent(Runnable r) {
        mGLExecutor.execute(guarded(r));
    }

    /** Runs r now when already on the GL thread, else queues it. */
    public void runOrQueueEvent(Runnable r) {
        if (Thread.currentThread() == mGLThread) {
            r.run();
        } else {
            queueEvent(r);
        }
    }

    ScheduledFuture<?> queueEventDelayed(Runnable r, long pDelayMillis) {
        return mGLExecutor.schedule(guarded(r), pDelayMillis, TimeUnit.MILLISECONDS);
    }

    private static Runnable guarded(final Runnable r) {
        return () -> {
            try {
                r.run();
            } catch (Throwable t) {
                Log.e(TAG, "GL thread event failed", t);
                t.printStackTrace();
            }
        };
    }

    /** A frame is drawn only when one is requested, whatever the mode (nothing is drawn continuously). */
    public void setRenderOnDemand(boolean pRenderOnDemand) {
    }

    /** GLSurfaceView's own would use its GL thread, which only a set renderer starts (none is set here). */
    @Override
    public void setRenderMode(int renderMode) {
    }

    @Override
    public void requestRender() {
        synchronized (mFrameLock) {
            mFrameRequested = true;
        }
        scheduleFrame();
    }

    public void requestRedraw() {
        requestRender();
    }

    public void pauseRendering() {
        synchronized (mFrameLock) {
            mRendering = false;
        }
    }

    public void resumeRendering() {
        synchronized (mFrameLock) {
            mRendering = true;
        }
        scheduleFrame();
    }

    @Override
    public void onPause() {
        synchronized (mFrameLock) {
            mResumed = false;
        }
    }

    @Override
    public void onResume() {
        synchronized (mFrameLock) {
            mResumed = true;
        }
        scheduleFrame();
    }

    private void scheduleFrame() {
        synchronized (mFrameLock) {
            if (!mFrameRequested || mFramePending || !mRendering || !mResumed) {
                return;
            }
            mFramePending = true;
        }
        queueEvent(() -> {
            synchronized (mFrameLock) {
                mFramePending = false;
                mFrameRequested = false;
            }
            onDrawFrame(null);
        });
    }

    // GLSurfaceView.Renderer: the frame and surface hooks, called on the GL thread.

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mApplication.editEngine().setViewportSize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        mApplication.editEngine().drawFrame();
    }

    // The view: its size stands for the surface's.

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        mWidth = w;
        mHeight = h;
        final int lWidth = w;
        final int lHeight = h;
        queueEvent(() -> onSurfaceChanged(null, lWidth, lHeight));
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                gesture(event, false);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mTapCandidate = false;
                gesture(event, false);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > TAP_SLOP_PX || Math.abs(event.getY() - mDownY) > TAP_SLOP_PX) {
                    mTapCandidate = false;
                }
                if (!mTapCandidate) {
                    gesture(event, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate && mWidth > 0 && mHeight > 0) {
                    final double lX = event.getX() / (double) mWidth;
                    final double lY = 1.0 - event.getY() / (double) mHeight;
                    queueEvent(() -> mApplication.tap(lX, lY));
                    performClick();
                }
                mTapCandidate = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                return true;
            default:
                return true;
        }
    }

    /**
     * The fingers' centre and spread (the finger going up left out); on a move, the manipulator takes the centre's
     * move from the last ones and the altitude times the last spread over this one.
     */
    private void gesture(MotionEvent event, boolean pMove) {
        int lUp = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int lCount = event.getPointerCount() - (lUp < 0 ? 0 : 1);
        float lX = 0;
        float lY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lUp) {
                lX += event.getX(i) / lCount;
                lY += event.getY(i) / lCount;
            }
        }
        float lSpan = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != lUp) {
                lSpan += (float) Math.hypot(event.getX(i) - lX, event.getY(i) - lY) / lCount;
            }
        }
        if (pMove && mWidth > 0 && mHeight > 0) {
            final double lFromX = mLastX / (double) mWidth;
            final double lFromY = 1.0 - mLastY / (double) mHeight;
            final double lToX = lX / (double) mWidth;
            final double lToY = 1.0 - lY / (double) mHeight;
            final double lZoom = lSpan > 0 && mLastSpan > 0 ? mLastSpan / lSpan : 1;
            queueEvent(() -> mApplication.manipulate(lFromX, lFromY, lToX, lToY, lZoom));
        }
        mLastX = lX;
        mLastY = lY;
        mLastSpan = lSpan;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // No GL thread of GLSurfaceView's own: its surface callbacks have nothing to do.

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        finishDrawing.run();
    }
}
