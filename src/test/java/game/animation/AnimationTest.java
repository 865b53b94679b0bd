package game.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import game.utils.OnFinish;

public class AnimationTest {

	private int finished;

	@Test
	public void playsTheFramesTheGivenTimesThenStaysOnTheLastAndTellsOnce() {
		TextureRegion[] frames = { new TextureRegion(), new TextureRegion() };
		Animation animation = new Animation(frames, 0.1f);
		animation.setTimesToPlay(2);
		animation.setOnFinish(new OnFinish<Animation>() {
			@Override
			public void onFinish(Animation a) {
				finished++;
			}
		});
		animation.update(0.35f);
		assertSame(frames[1], animation.getFrame());
		assertEquals(0, finished);
		animation.update(1f);
		assertSame(frames[1], animation.getFrame());
		assertEquals(1, finished);

		animation.setFrame(0);
		animation.setTimesToPlay(1);
		animation.update(0.2f);
		assertEquals(2, finished);
	}
}
