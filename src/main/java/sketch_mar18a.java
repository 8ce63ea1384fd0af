/*
 * Plays an MP3 in a loop and draws a symmetric pattern of black squares whose overall size, number
 * of arms, twist and arm length follow the music. Each frame runs an FFT over the current mix,
 * eases four chosen averaged bands through FftVar, then draws every arm twice, once twisting each
 * way. setup must run before draw, because fft and audioPlayer are created there.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;

public class sketch_mar18a extends PApplet {


	Minim minim;
	AudioPlayer audioPlayer;
	FFT fft;
	int iNumAverages = 32;

	public void settings() {
	  size(512, 512, P3D);
	  smooth();
	}

	public void setup() {
	  minim = new Minim(this);
	  audioPlayer = minim.loadFile("Velocity.mp3", 512);
	  audioPlayer.loop();
	  fft = new FFT(audioPlayer.bufferSize(), audioPlayer.sampleRate());
	  // Splits the spectrum into 32 equal-width bands, so the band indices used below must stay
	  // under 32.
	  fft.linAverages(iNumAverages);
	}

	// Smoothed value of one averaged FFT band
	class FftVar{
		FftVar(int iFrequencyBand)
		{
			m_iFreq = iFrequencyBand;
			m_fValue = 0;
		}
		
		public void Update()
		{
			// Keeps 80% of the old value each frame, e.g. old 10 with a silent band gives 8.
			m_fValue = m_fValue * 0.8f + fft.getAvg(m_iFreq) * 0.2f;
		}
		
		public float GetValue()
		{
			return m_fValue;
		}			
		
		float m_fValue;
		int m_iFreq;
	}
	
	FftVar fftTotalScale = new FftVar(2);
	FftVar fftArms = new FftVar(1);
	FftVar fftTwist = new FftVar(5);
	FftVar fftLength = new FftVar(20);
	

	
	
	public void draw() {
	  fft.forward(audioPlayer.mix);
	  
	  fftTotalScale.Update();
	  fftArms.Update();
	  fftTwist.Update();
	  fftLength.Update();
	  
	  background(0x98);
	  
	  noStroke();
	  fill(0);
	  rectMode(CENTER);

	  // overall scale
	  float s = 0.75f * fftTotalScale.GetValue();
	  s = constrain(s, 0.01f, 2.0f);

	  // number of arms
	  int iNumArms = (int)constrain(fftArms.GetValue() * 3, 3, 10);

	  // side is -1 then 1, so the second pass mirrors the twist.
	  for (float side = -1; side <= 1.0; side += 2.0) 
	  {
	    for (int j = 0; j < iNumArms; j++) 
	    {
	      pushMatrix();
	      translate(width/2, height/2);
	      scale(s);
	      // Spaces arms evenly, with the first pointing up.
	      rotateZ(j * PI * 2 / iNumArms + (-PI/2));
	      int iNumSegments = (int)constrain(fftLength.GetValue() * 50, 3, 20);

	      for (int i = 0; i < iNumSegments; i++) {
	        // Translations accumulate along the arm, and the step shrinks toward the tip, e.g.
	        // with 20 segments: 75, 72, and so on down to 18.
	        translate(3*(iNumSegments - i + 5), 0, 0);
	        rotateZ(side * fftTwist.GetValue() * 0.5f);
	        rect(0, 0, 2*(iNumSegments - i), 2*(iNumSegments - i));
	      }
	      popMatrix();
	    }
	  }
	}
	
	static public void main(String args[]) {
	    PApplet.main(new String[] { "--bgcolor=#ECE9D8", "sketch_mar18a" }); 
	  }
}
