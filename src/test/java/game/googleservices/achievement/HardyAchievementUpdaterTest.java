package game.googleservices.achievement;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HardyAchievementUpdaterTest {

	@Test
	public void eachSecretIsUnlockedOnce() {
		final List<Object> unlocked = new ArrayList<>();
		GameServices services = (GameServices) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { GameServices.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						unlocked.add(args[0]);
						return null;
					}
				});
		GameAchievementModule module = GameAchievementModule.get();
		module.setGooglePlayServices(services);
		HardyAchievementUpdater updater = module.getHardyAchievementUpdater();
		updater.unlockSecretAchievement("secret1", 1);
		updater.unlockSecretAchievement("secret1", 1);
		updater.unlockSecretAchievement("secret1", 2);
		assertEquals(2, unlocked.size());
		assertEquals(HardyAchievementIds.ACHIEVEMENT_SECRET_FOUND.getId(), unlocked.get(0));
		module.kill();
	}
}
