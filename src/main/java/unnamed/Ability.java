/*
 * Models a timed ability as a three-state cycle. start() moves an unlocked, inactive ability into
 * cooldown. tick() then counts it through cooldown into the active phase, and afterwards back to
 * inactive once duration ticks have passed. cancel() can cut the active phase short. Subclasses
 * supply activate() and apply() and may hook onStart(); tick() calls effect.finish() on entering
 * the active phase, so effect is expected to be set by then. drawIcon() shades the icon by how far
 * the active phase has run.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Ability {
    /**
     * state holds one of these three values; start() accepts only STATE_INACTIVE, and tick() moves
     * CD to ACT and ACT back to INACTIVE.
     */
    private static final int STATE_INACTIVE         = 0;
    private static final int STATE_CD               = 1;                       
    private static final int STATE_ACT     = 2;
    

    static {
        Resources.init();
    }

    public final void setState(int state) {
        this.state = state;
    }

    protected  Board  board;    
    public  int     typeId;    
    public  String  name;    
    public  String  description;    
    public int       state;
    public long      duration = 0;
    public long      cooldown = 0;
    private int       prepTicks;
    private int       activeTicks;
   

    protected Effect   effect;
    
    public Ability(Board scene) {
        this.board = scene;  
        state = STATE_INACTIVE;
    }
    
    public void onStart() {}
    
    public abstract void activate();
    
    public final boolean start() {
        boolean started = false;
        // An ability whose unlock flag at typeId is 0 cannot start; drawDescription() reads the
        // same array and shows the real description only for flag 1.
        if (PlayerData.getAbilityUnlocks()[typeId] == 0) {
        	return started;
		}
        if (state != STATE_INACTIVE) {
            return started;
        }        
        if (state == STATE_INACTIVE) { 
            onStart();        
            // Both counters restart so each new cooldown and active phase is measured from zero.
            prepTicks = 0;
            activeTicks = 0;
            setState( STATE_CD );
            started = true;
        }
        return started;
    }
    
    public void tick() {
        // prepTicks must exceed cooldown, so cooldown 3 switches to ACT on the 4th tick, and
        // cooldown 0 on the first.
        if (state == STATE_CD ) {
            prepTicks ++;
            if (prepTicks > cooldown) {
                setState( STATE_ACT );    
                effect.finish();        
                effect = null;
            }
        }
        // With a positive duration, ACT ends once activeTicks exceeds it. For example, duration 2
        // entered on tick 4 counts 1 that same tick, 2 on tick 5 and 3 on tick 6, which returns to
        // inactive. A duration of 0 or less ends ACT in the same tick it began.
        if (duration > 0) {
	        if (state == STATE_ACT) {
	            activeTicks ++;                
	            if (activeTicks > duration) {
	                setState( STATE_INACTIVE );            
	            }
	        }
        }
        else if (state == STATE_ACT) {
            setState( STATE_INACTIVE );   
        }
    }
    
    public final void cancel() {
        // Without a positive duration, ACT never outlasts the tick that set it, so there is
        // nothing to cut short.
        if (duration <= 0) {
            return;
        }
        if (state == STATE_ACT) {
    		setState( STATE_INACTIVE );
        }
    }
    
    public void drawEffect(Graphics g) {
        if (!board.effectsEnabled) {
            return;
        }
    }
    
    public final void drawIcon(Graphics g, int x, int y) {
        board.drawAbilityIcon(g, typeId, x, y);
        if (state == STATE_ACT) {
            g.setClip(x, y, 20, 20);
            g.setColor(0);
            // Fraction of the active phase elapsed, scaled to the 20-pixel icon: duration 40 with
            // activeTicks 10 gives 5, pushing the dark grid down as time runs out.
            int offset = (int) (20 * activeTicks / duration);
            for (int i = 0; i < 10; i++) {
                g.drawLine(x + i * 2, y + offset, x + i * 2, y + offset + 20);
                g.drawLine(x, y + offset + i * 2, x + 20, y + offset + i * 2);
            }
            g.drawRect(x, y, 20, 20);
            // Restores the full-screen clip so later drawing is not confined to the icon.
            g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);
        }       
    }
    
    public final void drawPreview(Graphics g, int x, int y) {
        board.drawAbilityIcon(g, typeId, x, y); 
    }
    
    public final void drawDescription(Graphics g, int x, int y, int width, int height) {
        if (PlayerData.getAbilityUnlocks()[typeId] == 1) {
            ImageUtil.drawTextBox(g, x, y, width, height, description);
        }
        else {
            ImageUtil.drawTextBox(g, x, y, width, height, "Chiến thuật này chưa mở");
        }
    }
    
    public abstract void apply(ByteReader data);

    public void onFinish() {}
}
