/*
 * Animates the first welcome page. Six images scale through one rebound spring, and
 * iv_wel01_people slides through a second spring while it fades in. onCreateView binds the views,
 * creates both springs and attaches listeners that map spring values onto scale and translation.
 * After the first layout, resetAllStates sets the start positions. Once the view is prepared and
 * the page is shown, doResume schedules setEndStates, which after 1200 ms runs anim1: a 350 ms
 * fade-in that, as it starts, sends both springs to 0, so the images grow to full size and the
 * figure slides into place.
 */
package com.talnodex.userdefined.welcome;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Fragment;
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

/**
 * 欢迎页/启动页fragment
 * 
 */

public class WelFragment1 extends Fragment {

	private static final long ANIM_INTERVAL = 350;
	/**
	 * These two values feed SpringConfig.fromBouncinessAndSpeed, which is shared by both springs.
	 */
	public static final float bounciness = 15; // 弹性
	public static final float speed = 5; // 速度

	private int tension = 800;
	private int friction = 20;

	/**
	 * mSpring1 drives the scale of six images; mSpring7 drives the vertical offset of
	 * iv_wel01_people.
	 */
	private SpringSystem mSpringSystem;
	private Spring mSpring1;
	private Spring mSpring7;

	private ImageView iv_wel01_coat;
	private ImageView iv_wel01_tree;
	private ImageView iv_wel01_circle;
	private ImageView iv_wel01_iphone;
	private ImageView iv_wel01_wine;
	private ImageView iv_wel01_medicine;
	private ImageView iv_wel01_people;

	private boolean isViewPrepared = false; // viewPager底下预加载的fragment其视图已经prepare好了
	/**
	 * This ensures the entrance animation runs only once per created view, whichever of the
	 * two callbacks arrives first.
	 */
	private boolean isFirstResume = true;

	public WelFragment1() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wel_fragment_1, container, false);

		iv_wel01_coat = (ImageView) view.findViewById(R.id.iv_wel01_coat);
		iv_wel01_tree = (ImageView) view.findViewById(R.id.iv_wel01_tree);
		iv_wel01_circle = (ImageView) view.findViewById(R.id.iv_wel01_circle);
		iv_wel01_iphone = (ImageView) view.findViewById(R.id.iv_wel01_iphone);
		iv_wel01_wine = (ImageView) view.findViewById(R.id.iv_wel01_wine);
		iv_wel01_medicine = (ImageView) view
				.findViewById(R.id.iv_wel01_medicine);
		iv_wel01_people = (ImageView) view.findViewById(R.id.iv_wel01_people);

		initSpring();
		addSpringListeners();

		// 获取view绘制好后回调
		ViewTreeObserver observer = iv_wel01_people.getViewTreeObserver();
		// The reset waits for layout because setCustomTrans multiplies by getHeight(), which is 0
		// before the view is measured; removing the listener keeps later layouts from resetting
		// the animation.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				iv_wel01_people.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				resetAllStates();

			}
		});

		return view;
	}

	private void initSpring() {
		mSpringSystem = SpringSystem.create();
		mSpring1 = mSpringSystem.createSpring();
		mSpring7 = mSpringSystem.createSpring();
		// 设置弹性和速度
		SpringConfig config = SpringConfig.fromBouncinessAndSpeed(bounciness,
				speed);
		mSpring1.setSpringConfig(config);
		mSpring7.setSpringConfig(config);
	}

	private void addSpringListeners() {
		mSpring1.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();

				// Through setCustomScale, spring value 2 gives scale 0, value 0 gives scale 1, and
				// overshoot below 0 gives a scale above 1, which is the visible bounce.
				setCustomScale(value, iv_wel01_tree);
				setCustomScale(value, iv_wel01_coat);
				setCustomScale(value, iv_wel01_iphone);
				setCustomScale(value, iv_wel01_wine);
				setCustomScale(value, iv_wel01_circle);
				setCustomScale(value, iv_wel01_medicine);
			};
		});

		mSpring7.addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				float value = (float) spring.getCurrentValue();
				setCustomTrans(value, iv_wel01_people);
			};
		});
	}

	/**
	 * Value 2 maps to scale 0 and value 1 to a shift of one view height upward, so the images and
	 * the figure start hidden before the springs are released.
	 */
	private void resetAllStates() {

		iv_wel01_people.setAlpha(0);

		mSpring1.setCurrentValue(2);
		mSpring7.setCurrentValue(1);
	}

	/**
	 * The runnable is posted on a view, so anim1 runs on the UI thread after the 1200 ms delay.
	 */
	private void setEndStates() {
		iv_wel01_people.postDelayed(new Runnable() {

			@Override
			public void run() {
				anim1();
			}
		}, 1200);

	}

	protected void anim1() {
		ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(iv_wel01_people,
				"alpha", 1).setDuration(ANIM_INTERVAL);
		// Releasing the springs when the fade starts makes the scale, the slide and the 350 ms
		// fade run together.
		alphaAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				mSpring1.setEndValue(0);
				mSpring7.setEndValue(0);
			}
		});
		alphaAnim.start();
	}

	/**
	 * A press resets the page and lifting the finger replays it after the delay; other touch
	 * actions are not consumed.
	 */
	private void registListener() {

		iv_wel01_tree.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consumed = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					resetAllStates();
					break;
				}
				case MotionEvent.ACTION_UP: {
					setEndStates();
					break;
				}

				default:
					consumed = false;
					break;
				}
				return consumed;
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Resetting isFirstResume here lets a view that was destroyed and created again play the
		// entrance once more.
		isViewPrepared = true;
		isFirstResume = true;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can arrive before onViewCreated; doResume then does nothing, and onResume tries
		// again once the view exists.
		if (isVisibleToUser) {
			doResume();
		}
	}

	private void doResume() {
		if (isViewPrepared && isFirstResume) {
			isFirstResume = false;
			setEndStates();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		doResume();
	}

	/**
	 * 在onDestroyView方法中移除监听，以防止内存泄露，及时释放资源。
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mSpring1.removeAllListeners();
		mSpring7.removeAllListeners();
	}

	private void setCustomScale(float value, View view) {
		// For example, value 1 gives 1 - 0.5 = 0.5, so the image shows at half size.
		float mappedValue = 1 - value * 0.5f;
		view.setScaleX(mappedValue);
		view.setScaleY(mappedValue);
	}

	private void setCustomTrans(float value, View view) {
		// The value is negated so that positive spring values move the view up: value 1 puts it
		// one full height above its place, and 0 leaves it there.
		value = value * -1;
		float viewHeight = view.getHeight();
		view.setTranslationY(viewHeight * value);
	}

}
