/*
 * Plays a one-time intro animation for a welcome page: a phone fades in, then a plane fades in
 * while sliding in from the right, then a light fades in and a glass appears, and finally a figure
 * fades in while a Rebound spring lifts it into place before its frame animation runs. A
 * global-layout callback hides everything first, and the visibility callbacks start the chain once
 * the view exists. The steps are chained through animator end callbacks and delayed posts, so each
 * step starts only when the one before it finishes.
 */
package com.talnodex.userdefined.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import cn.talnodex.fuda.salemap.R;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

public class WelFragment4 extends Fragment {

    private ImageView wel4_iphone;
    private ImageView wel4_plane;
    private ImageView wel4_light;
    private ImageView wel4_glass;
    private ImageView wel4_eye_man;
    
    // 布局和显示相关
    private boolean  isFirstResume = true;    
    /**
     * Set in onViewCreated; until then doResume returns, because the views and spring do not exist
     * yet.
     */
    private boolean isViewPrepared = false;
    
    //图片动画相关
    private int tension = 800;
    private int friction = 20;
    private static final long  ANIM_INTERVAL = 400;    
    private SpringSystem mSpringSystem;
    /**
     * Its value is a multiple of the figure's height and drives that view's vertical offset.
     */
    private Spring mSpring1;
    public static final float bounciness = 10;
    public static final float speed = 5;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wel_fragment_4, container, false);
        wel4_iphone = (ImageView) view.findViewById(R.id.wel4_iphone);
        wel4_plane = (ImageView) view.findViewById(R.id.wel4_plane);
        wel4_light = (ImageView) view.findViewById(R.id.wel4_light);
        wel4_glass = (ImageView) view.findViewById(R.id.wel4_glass);
        wel4_eye_man = (ImageView) view.findViewById(R.id.wel4_eye_man);
        initSpring();
        addSpringListeners();
        // Runs the reset after the first layout pass, so every view starts hidden before any
        // delayed animation is posted.
        ViewTreeObserver viewTreeObserver = wel4_plane.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout () {
                // Removed first so later layout passes do not hide the views again in the middle
                // of the animation.
                wel4_plane.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                resetAllStates();
            }
        });
        return view;
    }
    
    private void initSpring () {
        mSpringSystem = SpringSystem.create();
        mSpring1 = mSpringSystem.createSpring();
        SpringConfig mSpringConfig = SpringConfig.fromBouncinessAndSpeed(bounciness, speed);
        mSpring1.setSpringConfig(mSpringConfig); 
    }

    private void addSpringListeners () {
        mSpring1.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate (Spring spring) {
                // Fires on every spring step, so the figure moves smoothly from the start value to
                // the end value.
                float value = (float)spring.getCurrentValue();
                setCustomTransY(value,wel4_eye_man);
            }

        });
    }
    
    /**
     * Offset is proportional to the view's own height, e.g. height 200 px at value 1.1 gives 220
     * px down and at 0 gives no offset.
     */
    protected void setCustomTransY (float value,ImageView view) {
        view.setTranslationY(view.getHeight()*value);
    }

    private void registListener () {
        wel4_plane.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        resetAllStates();
                        return true;
                    case MotionEvent.ACTION_UP:
                        setEndStates();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }
    
    /**
     * Puts every view in its pre-animation state: hidden, plane shifted 150 px right, glass gone,
     * and the figure's animation-list drawable restored.
     */
    private void resetAllStates () {
        wel4_iphone.setAlpha(0F);
        wel4_plane.setAlpha(0F);
        wel4_plane.setTranslationX(150);
        wel4_light.setAlpha(0F);
        wel4_glass.setVisibility(View.GONE);
        wel4_eye_man.setImageResource(R.drawable.wel4_eye_man);        
        wel4_eye_man.setAlpha(0F);
        // Setting the current value moves the figure 1.1 heights below its final spot without
        // animating, so the spring later has a distance to travel.
        mSpring1.setCurrentValue(1.1F);
    }
    
    private void setEndStates () {
        wel4_plane.postDelayed(new Runnable() {
            
            @Override
            public void run () {
                anim1();
            }
        }, 100);
    }
    
    /**
     * First link of the chain; its end callback starts anim2, which starts anim3, and so on.
     */
    private void anim1 () {
        ObjectAnimator ObjectAnimation_1 = ObjectAnimator.ofFloat(wel4_iphone, "alpha", 1F).setDuration(550);
        ObjectAnimation_1.addListener(new AnimatorListenerAdapter() {      
            @Override
            public void onAnimationEnd (Animator animation) {
                anim2();
            }      
        });
        ObjectAnimation_1.start();
    }
    
    private void anim2 () {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator ObjectAnimation_1 = ObjectAnimator.ofFloat(wel4_plane, "alpha", 1F).setDuration(550);
        // Slides the plane from the 150 px offset set in resetAllStates back to its layout
        // position while it fades in.
        ObjectAnimator ObjectAnimation_2 = ObjectAnimator.ofFloat(wel4_plane, "translationX", 0F).setDuration(600);
        set.playTogether(ObjectAnimation_1,ObjectAnimation_2);
        set.addListener(new AnimatorListenerAdapter() {      
            @Override
            public void onAnimationEnd (Animator animation) {
                anim3();
            }      
        });
        set.start();
    }
    
    private void anim3 () {
        ObjectAnimator ObjectAnimation = ObjectAnimator.ofFloat(wel4_light, "alpha", 1F).setDuration(550);
        ObjectAnimation.addListener(new AnimatorListenerAdapter() {      
            @Override
            public void onAnimationEnd (Animator animation) {
                // The glass shows only after the light is fully opaque, and the figure follows 300
                // ms later.
                wel4_glass.setVisibility(View.VISIBLE);
                wel4_light.postDelayed(new Runnable() {
                    
                    @Override
                    public void run () {
                        anim4();
                    }
                }, 300);
            }
        });
        ObjectAnimation.start();
    }
    
    private void anim4 () {
        ObjectAnimator ObjectAnimation = ObjectAnimator.ofFloat(wel4_eye_man, "alpha", 1F).setDuration(600);
        ObjectAnimation.addListener(new AnimatorListenerAdapter() {      
            @Override
            public void onAnimationStart (Animator animation) {
                // Registered on each start, so the frame animation begins only once the spring has
                // settled at 0.
                mSpring1.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringAtRest (Spring spring) {
                        eyemanAnim();
                    }
                });
                // Animates the figure upward from 1.1 heights below to its layout position, in
                // parallel with the fade-in.
                mSpring1.setEndValue(0F);
            }
            });
        ObjectAnimation.start();
    }
    
    private void eyemanAnim () {
        // The cast needs the drawable set in resetAllStates to be an animation list; any other
        // drawable throws ClassCastException.
        final AnimationDrawable animationDrawable = (AnimationDrawable) wel4_eye_man.getDrawable();
        int numberOfFrames = animationDrawable.getNumberOfFrames();
        int totalDuration = 0;
        // Adds the first frame's duration three times per frame, e.g. 4 frames at 100 ms gives
        // 1200 ms.
        for(int i = 0; i<numberOfFrames*3; i++) {
            totalDuration += animationDrawable.getDuration(0);
        }
        animationDrawable.start();
        // After that time the animation stops and a static image replaces it.
        wel4_eye_man.postDelayed(new Runnable() {
            
            @Override
            public void run () {
                animationDrawable.stop();
                wel4_eye_man.setImageResource(R.drawable.wel4_eye_man_1);

            }
        }, totalDuration);
    }
    
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        isViewPrepared = true;       
    }
    

    @Override
    public void setUserVisibleHint (boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
            if(isVisibleToUser) {
                doResume();
            }
    }
    //一个fragment显示的时候只执行一次
    private void doResume () {
        if (isViewPrepared == false||!isFirstResume) {
            return;
        }
        isFirstResume = false;
        // The 50 ms delay plus the 100 ms in setEndStates lets the reset from the layout callback
        // run first.
        wel4_plane.postDelayed(new Runnable() {
            
            @Override
            public void run () {
                setEndStates();
            }
        }, 50);
    }
    

    @Override        
    public void onResume () {    
        super.onResume();                    
        if (getUserVisibleHint()) {
            doResume();
        }
    }
    
    @Override        
    public void onDestroyView () {    
        super.onDestroyView();   
        // Removes the offset listener and every at-rest listener added by anim4.
        mSpring1.removeAllListeners();
    }


}
