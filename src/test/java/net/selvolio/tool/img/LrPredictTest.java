package net.selvolio.tool.img;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LrPredictTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// a 2x1 PNG: one pixel of each colour
	private String draw(int first, int second) throws Exception {
		// TYPE_INT_RGB keeps no alpha, so each pixel value is a plain 0xRRGGBB colour.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, first);
		image.setRGB(1, 0, second);
		File file = folder.newFile();
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	@Test
	public void scoresTwoColourImage() throws Exception {
		// red: saturation 1, grey 76; white: saturation 0, grey 255; so satur 0.5, two bins of p 0.5, entro 1
		double z = -10.3504607 + 24.2174394 * 0.5 + 2.5517954 * 1;
		assertEquals(1 / (1 + Math.exp(-z)), LrPredict.predictall(draw(0xff0000, 0xffffff)), 1e-4);
	}

	@Test
	public void specialValues() throws Exception {
		// Two identical dark pixels and a two-tone grey image give fixed negative values, not
		// scores.
		assertEquals(-1.0, LrPredict.predictall(draw(0x050505, 0x050505)), 0);
		assertEquals(-2.0, LrPredict.predictall(draw(0x646464, 0xc8c8c8)), 0);
		// A missing file gives -100, apart from the unreadable text file below, which gives -1.
		assertEquals(-100.0, LrPredict.predictall(new File(folder.getRoot(), "missing.png").getPath()), 0);
		assertEquals(-1.0, LrPredict.predictall(" "), 0);
		File text = folder.newFile("text.png");
		Files.write(text.toPath(), "not an image".getBytes("UTF-8"));
		assertEquals(-1.0, LrPredict.predictall(text.getPath()), 0);
	}

	@Test
	public void listGivesFileScorePairs() throws Exception {
		String colour = draw(0xff0000, 0xffffff);
		String grey = draw(0x646464, 0xc8c8c8);
		assertEquals(colour + "," + LrPredict.predictall(colour) + "," + grey + ",-2.0",
				LrPredict.predictall(Arrays.asList(colour, grey)));
		// An empty list gives an empty string, with no stray comma.
		assertEquals("", LrPredict.predictall(Arrays.<String>asList()));
	}

	@Test
	public void lightIsMeanLessQuarterSd() throws Exception {
		// luminance 100 and 200: mean 150, sd over k-1 = sqrt(50^2 + 50^2)
		double expected = (150 - 0.25 * Math.sqrt(5000)) / 255;
		// Here roughly (150 - 17.68) / 255 = 0.519.
		assertEquals(expected, LrPredict.getLight(ImageIO.read(new File(draw(0x646464, 0xc8c8c8)))), 1e-9);
	}
}
