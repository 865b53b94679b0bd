/*
 * Replaces the collision mask bits of the first fixture on the waiting object's body with a mask
 * built from property 0, which is a comma separated list of bit values.
 */
package game.triggers;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Filter;

import game.mode.story.gameobjects.GameObject;
import game.utils.Optional;
import game.utils.StringUtils;

public class SwitchBitFilteringTrigger extends AbstractTriggerListener {

  @Override protected void onTrigger(TriggerEvent evt) {
    Optional<GameObject> waitingFor = getWaitingObject();
    if(!waitingFor.isPresent()) return;
    GameObject obj = waitingFor.get();
    Optional<String> collisionFlagStr = getProperty(0);
    if(!collisionFlagStr.isPresent()) return;
    Body b = obj.getBody();
    if(b == null) return;
    Filter filterData = b.getFixtureList().get(0).getFilterData();
    if(filterData == null) return;
    filterData.maskBits = getCollisionFlag(collisionFlagStr.get());
    // The changed filter is written back with setFilterData so the new mask takes effect on the
    // fixture.
    obj.getBody().getFixtureList().get(0).setFilterData(filterData);
  }

  // ORs the comma separated bit values into one mask
  private short getCollisionFlag(String collisionFlag) {
    String[] split = collisionFlag.split(",");
    short res = 0;
    for(String s : split) {
      // Empty pieces are skipped, e.g. "1,,4" gives 1 | 4 = 5.
      if(StringUtils.isNullOrEmpty(s)) continue;
      res |= Short.parseShort(s);
    }
    return res;
  }

  @Override protected int getPropertyLength() {
    return 1;
  }
}
