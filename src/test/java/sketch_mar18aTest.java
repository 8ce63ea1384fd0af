/*
 * Tests a Processing sketch that plays looping audio and draws a figure from smoothed FFT band
 * averages. One test runs the live sketch and samples a late frame's pixels through a registered
 * draw hook. The other feeds a pure tone and checks two smoothed readings.
 */
import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ddf.minim.analysis.FFT;
import processing.core.PApplet;

public class sketch_mar18aTest {

	sketch_mar18a sketch = new sketch_mar18a();
	/**
	 * Counted down once by draw, so the test thread's 60-second wait ends as soon as a frame has
	 * been sampled.
	 */
	CountDownLatch drawn = new CountDownLatch(1);
	int iBlack, iGrey;

	// Called by the sketch after each draw(), on its own thread
	public void draw() {
		// Skipping early frames lets the figure appear first, and the count check stops a second
		// frame adding to the totals.
		if (sketch.frameCount < 60 || drawn.getCount() == 0) return;
		sketch.loadPixels();
		for (int c : sketch.pixels) {
			if (c == 0xFF000000) iBlack++;
			if (c == 0xFF989898) iGrey++;
		}
		drawn.countDown();
	}

	@Test
	public void runningSketchLoopsTheSongAndDrawsTheFigure() throws Exception {
		sketch.registerMethod("draw", this);
		PApplet.runSketch(new String[] { "sketch_mar18a" }, sketch);
		assertTrue("no frames drawn", drawn.await(60, TimeUnit.SECONDS));
		assertTrue(sketch.audioPlayer.isLooping());
		assertEquals(32, sketch.fft.avgSize());
		assertTrue(sketch.fftTotalScale.GetValue() > 0 && sketch.fftArms.GetValue() > 0);
		assertTrue(sketch.fftTwist.GetValue() > 0 && sketch.fftLength.GetValue() > 0);
		assertTrue("black pixels: " + iBlack, iBlack > 1000);
		assertTrue("grey pixels: " + iGrey, iGrey > 1000);
	}

	@Test
	public void bandIsAnExponentialMovingAverageOfItsOwnBand() {
		sketch.fft = new FFT(512, 44100);
		// 257 spectrum bins divided by 32 averages gives bands 8 bins wide, so band 5 covers bins
		// 40 to 47.
		sketch.fft.linAverages(32);
		float[] signal = new float[512];
		for (int i = 0; i < signal.length; i++)
			signal[i] = (float) Math.sin(2 * Math.PI * 44 * i / 512); // bin 44, in band 5
		sketch.fft.forward(signal);
		float fAvg = sketch.fft.getAvg(5);
		for (int i = 0; i < 3; i++) {
			sketch.fftTwist.Update();
			sketch.fftLength.Update();
		}
		assertTrue(fAvg > 1);
		// 0.488 is 1 minus 0.8 cubed, which is three smoothing steps of weight 0.2 starting from
		// zero.
		assertEquals(0.488f * fAvg, sketch.fftTwist.GetValue(), 1e-4f * fAvg);
		assertEquals(0, sketch.fftLength.GetValue(), 1e-3f);
	}
}
