/*
 * Builds the volume settings screen as a table with two label-and-slider rows, for sound effects
 * and for music. Moving a slider writes its value into the shared SoundConfigurationState. A back
 * button placed apart from the table returns to the start menu.
 */
package game.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import game.core.SoundConfigurationState;

public class GameSettingsMenu extends BaseGameMenu{
	public GameSettingsMenu(GameMenu gameMenu){
		super(gameMenu);
	}
	
	@Override
	protected void onInitWidgets(){
		Table table = new Table();
		table.setFillParent(true);
		table.setPosition(0, 0);
		
		// Every cell added after this defaults to 400 by 100 with 2 units of padding; the row()
		// calls end each label-and-slider pair.
		table.defaults().width(400).height(100).pad(2);
		getStage().addActor(table);
	
		Label label = new Label("Sfx Volume", this.getSkin(), "default");
		table.add(label);
		
		final Slider sfxSlider = new Slider(0.0f, 1.0f, 0.05f, false, this.getSkin(), "hardy-slider-horizontal");
		// The sliders start at the current volumes, so building the menu keeps them.
		sfxSlider.setValue(SoundConfigurationState.get().getSfxVolume());
		// Slider.setValue clamps to 0 to 1 and rounds to the 0.05 step, so writing the slider
		// value back stores that snapped value; for example 0.73 becomes 0.75.
		SoundConfigurationState.get().setSfxVolume(sfxSlider.getValue());
		
		table.add(sfxSlider).row();
		// The listener is added after setValue, so the initial value fires no change here; later
		// drags update the volume at once.
		sfxSlider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundConfigurationState.get().setSfxVolume(sfxSlider.getValue());
				System.out.println(SoundConfigurationState.get().getSfxVolume());
			}
		});
		
		label = new Label("Music Volume", this.getSkin(), "default");
		table.add(label);
		
		final Slider musicSlider = new Slider(0.0f, 1.0f, 0.05f, false, this.getSkin(), "hardy-slider-horizontal");
		musicSlider.setValue(SoundConfigurationState.get().getMusicVolume());
		SoundConfigurationState.get().setMusicVolume(musicSlider.getValue());
		
		table.add(musicSlider).row();
		musicSlider.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				SoundConfigurationState.get().setMusicVolume(musicSlider.getValue());
			}
		});
		
		// The button is added to the stage, not the table, so its 80 by 80 size and its position
		// at 50, 50 are absolute.
		ImageButton backButton = new ImageButton(this.getSkin(), "BackButton");
		backButton.setWidth(80f);
		backButton.setHeight(80f);
		backButton.setPosition(50f, 50f);
		backButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				getGameMenu().requestMenu(GameStartMenu.class);
			}
		});
		getStage().addActor(backButton);
	}

	@Override
	protected String getSkinName(){
		return "uiskin";
	}
}
