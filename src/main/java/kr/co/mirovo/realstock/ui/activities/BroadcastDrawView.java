/*
 * Runs a render thread, started when the surface is created, that drains two application-wide
 * queues. Image updates arrive as a DrawBitmap_Queue of tiles, which are painted at their offsets
 * into the persistent frame bitmap m_bmp, and camera frames are copied into m_bmp_cam. On each
 * pass, if new content arrived or a finger is down, Bitmap_Draw draws the camera over the frame
 * and scales the result into the rectangle mX, mY, mWidth*mRate, mHeight*mRate on the surface.
 * Touch handling on the UI thread changes those same fields, and double taps switch the fit mode
 * through ScreenType.
 */
package kr.co.mirovo.realstock.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.util.Date;

import kr.co.mirovo.realstock.data.DrawBitmap;
import kr.co.mirovo.realstock.data.DrawBitmap_Queue;
import kr.co.mirovo.realstock.libs.MyApplication;

/**
 * SurfaceView that composites the broadcaster's screen (m_bmp) and an optional camera overlay
 * (m_bmp_cam) on a background thread, with one-finger pan, two-finger horizontal zoom and
 * double-tap cycling of the three screen modes.
 */
public class BroadcastDrawView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private SurfaceHolder mHolder;
    private Paint paint;
    /**
     * Loop flag for run. It is set true in surfaceCreated and false in surfaceDestroyed on the UI
     * thread, and read by the render thread on every pass.
     */
    public boolean m_bPlay = false;
    private Display display;
    private int width = 0;
    private int height = 0;

    private Thread thread;
    private Size size;
    private Bitmap img;
    /**
     * Top-left of the image as last recorded by Image_Check_New, which copies mX and mY into it.
     * checkImageArea uses it as the origin of its hit test.
     */
    private Point m_pImage;

    /**
     * ORIGINAL draws the frame at its own pixel size at the origin. FULL stretches it over the
     * view minus the menu bar. RATIO fits it with its aspect kept and centres it.
     */
    private final int ORIGINAL_SCREEN = 1;
    private final int FULL_SCREEN = 2;
    private final int RATIO_SCREEN = 3;

    private int mScreenState = ORIGINAL_SCREEN;

    private Bitmap src;
    /**
     * True while a finger is down. run redraws on every pass while it is set, so panning shows
     * without waiting for new frames.
     */
    private boolean m_bImageMove = false;
    private Rect m_DrawRect;
    /**
     * Set after image or camera content changes, and cleared by run just before it redraws.
     */
    private boolean m_bDraw = false;

    private int actionKey;
    /**
     * mX and mY are the destination top-left, mWidth and mHeight the base destination size, and
     * mRate the zoom factor applied to that size. mWidth of 0 means no layout yet, which
     * Bitmap_Draw treats as its cue for the first fit.
     */
    int mX = 0;
    int mY = 0;
    private int mCurrentX;
    private int mCurrentY;
    int mWidth = 0;
    int mHeight = 0;
    private double mRate = 1.0;

    private GestureDetector mDoubleTapGesture;
    private MyApplication myApplication = MyApplication.getInstance();

    public Bitmap m_bmp = null;

    /**
     * Time the last camera frame arrived. Bitmap_Draw drops the overlay once this is more than
     * 3000 ms old.
     */
    public Date m_CameraTime = new Date(System.currentTimeMillis());
    public Bitmap m_bmp_cam = null;

    private boolean m_bZoom = false;
    private Point m_PosMouse_1 = new Point();
    private Point m_PosMouse_2 = new Point();

    private Point m_PosMouse_arr[] = new Point[2];

    /**
     * Horizontal finger distance at the previous two-finger move. A value of 0 means there is no
     * baseline, so the first move after a touch only records the gap.
     */
    private int m_nZoom_Gap = 0;

    /**
     * Returns false for every basic gesture, so this detector consumes nothing itself.
     * GestureDetector needs an OnGestureListener, and all the real work is in the double-tap
     * listener.
     */
    private GestureDetector.OnGestureListener mNullListener = new GestureDetector.OnGestureListener() {

        @Override	public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override	public void onShowPress(MotionEvent e) {
        }

        @Override	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override	public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override	public boolean onDown(MotionEvent e) {
            return false;
        }

    };

    private GestureDetector.OnDoubleTapListener mDoubleTapListener = new GestureDetector.OnDoubleTapListener() {
        @Override	public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Double tap cycles ORIGINAL -> RATIO -> FULL -> ORIGINAL, and each step resets the
            // position and sets mRate back to 1.0. Before the first frame there is nothing to fit.
            if (m_bmp == null) return false;
            switch (mScreenState) {
                case ORIGINAL_SCREEN:
                    mScreenState = RATIO_SCREEN;
                    ScreenType(mScreenState);
                    break;
                case FULL_SCREEN:
                    mScreenState = ORIGINAL_SCREEN;
                    ScreenType(mScreenState);
                    break;
                case RATIO_SCREEN:
                    mScreenState = FULL_SCREEN;
                    ScreenType(mScreenState);
                    break;
            }
            // ORIGINAL mode does not touch m_DrawRect, so after switching to it this logs the
            // rectangle left by the previous mode.
            Log.e("DoubleTabListener", String.format("%d , %d , %d , %d",
                    m_DrawRect.left, m_DrawRect.top, m_DrawRect.width(), m_DrawRect.height()));
            return true;
        }
    };

    public BroadcastDrawView(Context context, Activity mActivity) {
        super(context);

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();

        // Gets every touch event from onTouchEvent, so double taps are seen alongside panning and
        // zooming.
        mDoubleTapGesture = new GestureDetector(context, mNullListener);
        mDoubleTapGesture.setOnDoubleTapListener(mDoubleTapListener);

        paint = new Paint();
        mHolder = getHolder();
        // Registers the callbacks that start and stop the render thread with the surface's
        // lifetime.
        mHolder.addCallback(this);
        setFocusable(true);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        m_pImage = new Point(0, 0);

        m_bPlay = true;

        // A new thread is made each time the surface is created. m_bPlay is already true, so its
        // loop runs at once.
        thread = new Thread(this);
        thread.start();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    public void surfaceDestroyed(SurfaceHolder holder) {
        m_bPlay = false;

        // Waits at most one second. If the loop is still mid-pass, it keeps going until it next
        // checks m_bPlay.
        if (thread.isAlive()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void run() {

        long curTime;

        while (m_bPlay) {

            curTime = System.currentTimeMillis();

            if (MyApplication.getInstance().m_ImageData_Queue.isEmpty() == false
                    && MyApplication.getInstance().m_ImageData_Queue.size() > 0) {
                try {
                    DrawBitmap_Queue m_Queue = (DrawBitmap_Queue) MyApplication.getInstance().m_ImageData_Queue.poll();
                    // Only entries whose bEnd is 200 or 201 are applied. Any other polled entry is
                    // dropped.
                    if(m_Queue != null && (m_Queue.bEnd == 200 || m_Queue.bEnd == 201) ) {
                        Image_Check_New(m_Queue);
                    }
                } catch (Exception xx) {
                    Log.e("m_ImageData_Queue Ex :", String.format("%s", xx.toString()));
                }
            }

            if (MyApplication.getInstance().m_CameraData_Queue.isEmpty() == false
                    && MyApplication.getInstance().m_CameraData_Queue.size() > 0) {
                try {
                    Bitmap mCamera = (Bitmap) MyApplication.getInstance().m_CameraData_Queue.poll();
                    if(mCamera != null ) {
                        m_CameraTime = new Date(System.currentTimeMillis());
                        // Camera_Draw copies the pixels into m_bmp_cam, so the polled bitmap can
                        // be recycled straight after.
                        Camera_Draw(mCamera);

                        mCamera.recycle();
                    }
                } catch (Exception xx) {
                    Log.e("m_CameraData_Queue Ex :", String.format("%s", xx.toString()));
                }
            }


            // Redraws only when content changed or a finger is down. An idle view does not
            // repaint.
            if( m_bImageMove || m_bDraw) {
                m_bDraw = false;
                Bitmap_Draw();
            }

            // sleep(10) 로직처리를 위한 쓰레드를 잠시 정지 시킨다.
            try {
                // A 10 ms pause per pass caps the loop at about 100 passes a second.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    private void Image_Check_New(DrawBitmap_Queue m_Queue) {
        m_pImage.x = mX;
        m_pImage.y = mY;

        // The frame bitmap is only replaced when it is missing or the size changes. Otherwise
        // tiles paint over the previous frame, so regions no tile covers keep their old pixels. A
        // new bitmap is first filled white, since the default fill style paints the whole
        // rectangle.
        if (m_bmp == null || m_bmp.isRecycled()) {

            m_bmp = Bitmap.createBitmap(m_Queue.fWidth, m_Queue.fHeight, Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(m_bmp);
            Paint myPaint = new Paint();
            myPaint.setColor(Color.rgb(255, 255, 255));
            myPaint.setStrokeWidth(10);
            myCanvas.drawRect(0, 0, m_Queue.fWidth, m_Queue.fHeight, myPaint);

        } else {

            // For example, a 1280x720 update arriving while m_bmp is 1920x1080 recycles the old
            // bitmap and starts from a white 1280x720 one.
            if (m_bmp.getWidth() != m_Queue.fWidth || m_bmp.getHeight() != m_Queue.fHeight) {
                m_bmp.recycle();
                m_bmp = Bitmap.createBitmap(m_Queue.fWidth, m_Queue.fHeight, Bitmap.Config.ARGB_8888);
                Canvas myCanvas = new Canvas(m_bmp);
                Paint myPaint = new Paint();
                myPaint.setColor(Color.rgb(255, 255, 255));
                myPaint.setStrokeWidth(10);
                myCanvas.drawRect(0, 0, m_Queue.fWidth, m_Queue.fHeight, myPaint);
            }

        }

        Canvas bmpCanvas = new Canvas(m_bmp);
        // The count is taken before the loop because poll shrinks the queue. With 4 tiles, testing
        // size() each time would stop after 2.
        int nSize = m_Queue.m_SendData_Queue.size();
        DrawBitmap m_bmpData;
        for (int y = 0; y < nSize; y++) {
            // 데이터 메모리 해재 , 메모리 관리 .
            m_bmpData  = (DrawBitmap) m_Queue.m_SendData_Queue.poll() ;
            if(bmpCanvas != null) {
                bmpCanvas.drawBitmap(m_bmpData.m_bmp, m_bmpData.fX, m_bmpData.fY, null);
            }

            // Each tile bitmap is recycled once it is drawn, so tiles must not be used after they
            // are handed over in the queue.
            m_bmpData.m_bmp.recycle();
            m_bmpData.m_bmp = null;
        }

        m_Queue.m_SendData_Queue = null;

        m_bDraw = true;
    }


    private void Camera_Draw(Bitmap bmpCamera) {

        // Same reuse rule as the frame bitmap: the buffer is only recreated when it is missing or
        // the camera size changes.
        if (m_bmp_cam == null || m_bmp_cam.isRecycled()) {

            m_bmp_cam = Bitmap.createBitmap(bmpCamera.getWidth(), bmpCamera.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas myCanvas = new Canvas(m_bmp_cam);
            Paint myPaint = new Paint();
            myPaint.setColor(Color.rgb(255, 255, 255));
            myPaint.setStrokeWidth(10);
            myCanvas.drawRect(0, 0, m_bmp_cam.getWidth(), m_bmp_cam.getHeight(), myPaint);

        } else {

            if (m_bmp_cam.getWidth() != bmpCamera.getWidth() || m_bmp_cam.getHeight() != bmpCamera.getHeight()) {
                m_bmp_cam.recycle();
                m_bmp_cam = Bitmap.createBitmap(bmpCamera.getWidth(), bmpCamera.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas myCanvas = new Canvas(m_bmp_cam);
                Paint myPaint = new Paint();
                myPaint.setColor(Color.rgb(255, 255, 255));
                myPaint.setStrokeWidth(10);
                myCanvas.drawRect(0, 0, m_bmp_cam.getWidth(), m_bmp_cam.getHeight(), myPaint);
            }

        }

        Canvas bmpCanvas = new Canvas(m_bmp_cam);

        if(bmpCanvas != null) {
            // The camera frame and buffer have the same size here, so drawing at 0,0 replaces
            // every pixel.
            bmpCanvas.drawBitmap(bmpCamera, 0, 0, null);
        }

        m_bDraw = true;
    }

    private void Bitmap_Draw() {

        Canvas canvas_draw = null;

        try {
            // lockCanvas can return null before the surface is ready. The early returns below
            // still run finally, which only unlocks a canvas it actually got.
            canvas_draw = mHolder.lockCanvas(null);

            synchronized (mHolder) {

                if (canvas_draw == null) return ;

                if (m_bmp == null || m_bmp.isRecycled()) return;

                // On the first frame the base size is taken from the bitmap and RATIO fit is
                // applied. Later frames of a different size keep the existing destination
                // rectangle and are scaled into it.
                if (mWidth == 0) {
                    mWidth = m_bmp.getWidth();
                    mHeight = m_bmp.getHeight();
                    mScreenState = RATIO_SCREEN;
                    ScreenType(mScreenState);
                }

                // Clears the whole surface first, because after panning or zooming the image may
                // not cover it.
                canvas_draw.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // A scratch bitmap is made each redraw so that drawing the camera overlay never
                // changes m_bmp itself.
                Bitmap bmp = Bitmap.createBitmap(m_bmp.getWidth(), m_bmp.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas bmpCanvas= new Canvas(bmp);

                bmpCanvas.drawBitmap(m_bmp, 0, 0, null);

                if(m_bmp_cam != null) {
                    Date Now = new Date(System.currentTimeMillis());
                    // Recycling and nulling the overlay means the next camera frame makes a fresh
                    // buffer in Camera_Draw.
                    if(Now.getTime() - m_CameraTime.getTime() > 3000 ||  MyApplication.getInstance().m_nCameraView == 0) {// 3초 이상 경과 되었다면..
                        m_bmp_cam.recycle();
                        m_bmp_cam = null;
                    }else{
                        int nX_Cam = 10; // 10 만큼 이동
                        // A value of 2 puts the camera at the bottom right with a 10 px margin,
                        // and any other non-zero value at the bottom left. For example, a
                        // 1920-wide frame and a 320-wide camera give x = 1590.
                        if(MyApplication.getInstance().m_nCameraView == 2)  nX_Cam = bmpCanvas.getWidth() - m_bmp_cam.getWidth() - 10; // 10 만큼 이동
                        int nY_Cam = bmpCanvas.getHeight() - m_bmp_cam.getHeight() - 10; // 10 만큼 이동
                        bmpCanvas.drawBitmap(m_bmp_cam, nX_Cam, nY_Cam, null);
                    }
                }

                // A null source rectangle takes the whole scratch bitmap. For example, mWidth
                // 1080, mHeight 607 and mRate 1.2 give a 1296x728 destination at mX, mY.
                canvas_draw.drawBitmap(bmp, null, new Rect(mX, mY, mX + (int) (mWidth * mRate),
                        mY + (int) (mHeight * mRate)), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // do this in a finally so that if an exception is thrown
            // during the above, we don't leave the Surface in an
            // inconsistent state
            if (canvas_draw != null) { mHolder.unlockCanvasAndPost(canvas_draw); }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        actionKey = event.getActionMasked();

        // The detector sees every event before the switch, so a double tap also goes through the
        // down and up handling below.
        if (mDoubleTapGesture != null) mDoubleTapGesture.onTouchEvent(event);

        int index = event.getActionIndex();


        switch (actionKey) {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e("ACTION_DOWN", "Event");
                m_bImageMove = true;
                // For ACTION_POINTER_DOWN, getX() and getY() still give the first pointer, so the
                // pan anchor stays on that finger.
                mCurrentX = (int) event.getX();
                mCurrentY = (int) event.getY();
                Check_Camera_Click(mCurrentX,mCurrentY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends panning and clears the zoom baseline. A finger left on
                // the screen does not pan again until a new down event.
                m_bImageMove = false;
                m_nZoom_Gap = 0;
                break;

            case MotionEvent.ACTION_CANCEL:
                m_bImageMove = false;
                m_nZoom_Gap = 0;
                break;

            case MotionEvent.ACTION_MOVE: // 움직임

                if( event.getPointerCount() == 2)
                {
                    int x1 = (int) event.getX(0);
                    int x2 = (int) event.getX(1);
                    // Only horizontal spread counts. Moving the fingers apart vertically does not
                    // zoom.
                    int zoom_Gap = Math.abs(x1 - x2);

                    // 이전간격 = 두손가락을 댔을때 두 점 사이의 간격
                    // 이후간격 = 두손가락을 움직였을 때 두 점 사이의 간격
                    if( m_nZoom_Gap != 0 ) { // 손을 안 뗏을 경우
                        // Each pixel of change in gap changes the zoom by 0.001. For example, a
                        // gap growing from 300 to 400 adds 0.1 to mRate.
                        mRate += (0.001 * (zoom_Gap - m_nZoom_Gap));
                    }
                    m_nZoom_Gap = zoom_Gap;
                }else {  // 1 개의 경우  이동

                    if (m_bImageMove) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        // Pans by the movement since the last event, then moves the anchor, so
                        // each move adds only its own delta.
                        mX += (x - mCurrentX);
                        mY += (y - mCurrentY);

                        mCurrentX = x;
                        mCurrentY = y;
                    }
                }

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Sets m_bImageMove only when the point lies strictly inside a rectangle of the bitmap's own
     * pixel size at m_pImage. mRate is not taken into account.
     */
    private void checkImageArea(int x, int y) {
        int imageWidth = m_bmp.getWidth();
        int imageHeight = m_bmp.getHeight();
        if (m_pImage.x < x && x < (m_pImage.x + imageWidth)) {
            if (m_pImage.y < y && y < (m_pImage.y + imageHeight)) {
                m_bImageMove = true;
            }
        }
    }

    private void ScreenType(int nType) {

        // Every mode change drops any pinch zoom.
        mRate = 1.0;

        // Switches on the field mScreenState. Every caller sets that field to the value it passes
        // just before calling.
        switch (mScreenState) {
            case ORIGINAL_SCREEN:
                mX = 0;
                mY = 0;
                mWidth = m_bmp.getWidth();
                mHeight = m_bmp.getHeight();
                break;

            case FULL_SCREEN:
                // 메뉴바 높이만큼 빼준다.
                m_DrawRect = new Rect(0, 0, this.getWidth(), this.getHeight() - myApplication.m_MenuBarHeight);
                // FULL mode fills the area exactly and does not keep the aspect ratio.
                mX = m_DrawRect.left;
                mY = m_DrawRect.top;
                mWidth = m_DrawRect.width();
                mHeight = m_DrawRect.height();
                break;

            case RATIO_SCREEN:

                int nW = this.getWidth();
                // Fits to the view width first. For example, a 1080x2000 view, a 100 px menu bar
                // and a 1920x1080 frame give nW 1080, nH 607 and nY 950 - 303 = 647.
                int nH = ( this.getWidth() * m_bmp.getHeight()  )/m_bmp.getWidth();

                int nX = 0;
                int nY = ((this.getHeight() - myApplication.m_MenuBarHeight) / 2) - (nH / 2);

                // When the width fit is too tall, it fits to the height instead. For example, with
                // 900 px available and a 1080x1920 frame, nH is 900, nW is 506, nX is 540 - 253 =
                // 287 and nY is 0.
                if((this.getHeight() - myApplication.m_MenuBarHeight ) < nH ){
                    nH = this.getHeight() - myApplication.m_MenuBarHeight ;
                    nW =  ( nH * m_bmp.getWidth()  )/m_bmp.getHeight();
                    nX = (this.getWidth() / 2) - (nW / 2);
                    nY = 0;
                }

                m_DrawRect = new Rect(nX, nY, nX + nW, nY + nH);
                mX = m_DrawRect.left;
                mY = m_DrawRect.top;
                mWidth = m_DrawRect.width();
                mHeight = m_DrawRect.height();
                break;

        }
    }

    private void Check_Camera_Click(int x ,int y){
    }
}
