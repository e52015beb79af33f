package net.selvolio.tool.img;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.lang.StringUtils;

public class LrPredict {

	/**
	 * Returns "path,score" pairs joined by commas. A score of -1.0 marks an image too dark to
	 * score or one getLight could not read.
	 */
	public static String predictall(List<String> fns) throws IOException {
		String result = "";

		for (String f : fns) {
			File fi = new File(f);
			BufferedImage image = ImageIO.read(fi);
			double score = getLight(image)<0.05 ? -1.0 : predict(image);
			result = result + "," + f + "," + score;
		}
		// Drops the comma added before the first pair; an empty list yields an empty string.
		result = StringUtils.substring(result, 1);
		return result;
	}

	/**
	 * Returns -1.0 for a blank path or a dark image, and -100.0 for a missing file or a directory.
	 */
	public static double predictall(String file) throws IOException {
		double score = -1.0;
		
		if (StringUtils.isNotBlank(file)) {
			File fi = new File(file);
			if (fi.exists() && !fi.isDirectory()) {
				BufferedImage image = ImageIO.read(fi);
				score = getLight(image) < 0.05 ? -1.0 : predict(image);
			} else {
				score = -100.0;
			}
		}
		return score;
	}

	private static double predict(BufferedImage image) throws IOException {
		// 计算图像特征
		double entro = getEntro(image);
		double satur = getSaturation(image);

		// Failed feature reads return -1 and a fully grey image has saturation 0, so both fall
		// through to -2.
		if (entro > 0.0 && satur > 0.0) {
			// 使用逻辑回归模型计算得分
			double z = -10.3504607 + 24.2174394 * satur + 2.5517954 * entro;
			double prob = 1 / (1 + Math.exp(-z));
			return prob;
		}
		return -2;
	}

	public static double getLight(BufferedImage image) {
		try {
			int size = image.getWidth() * image.getHeight();
			int[] rpix = new int[size];
			int[] gpix = new int[size];
			int[] bpix = new int[size];
			double[] Y = new double[size];
			
			double sum = 0;
			int k = 0;
			for (int i = 0; i < image.getWidth(); i++) {
				for (int j = 0; j < image.getHeight(); j++) {
					int rgbval = image.getRGB(i, j);
					rpix[k] = (rgbval >> 16) & 0xff;
					gpix[k] = (rgbval >> 8) & 0xff;
					bpix[k] = rgbval & 0xff;
					Y[k] = (0.299 * rpix[k] + 0.587 * gpix[k] + 0.114 * bpix[k]);

					sum += Y[k];
					k++;
				}
			}

			double mean = sum / k;
			sum = 0;
			for (int i = 0; i < k; i++) {
				sum += Math.pow(Y[i] - mean, 2);
			}
			double sd = Math.pow(sum / (k - 1), 0.5);
			// mean luminance lowered by a quarter of its standard deviation, scaled to 0..1
			return (mean - 0.25 * sd) / 255;
		} catch (Exception e) {
			return -1;
		}
	}

	private static double getSaturation(BufferedImage image) {
		double satur = 0;
		int k = 0;
		try {
			int size = image.getWidth() * image.getHeight();
			int[] rpix = new int[size];
			int[] gpix = new int[size];
			int[] bpix = new int[size];
			
			for (int i = 0; i < image.getWidth(); i++) {
				for (int j = 0; j < image.getHeight(); j++) {
					int rgbval = image.getRGB(i, j);
					rpix[k] = (rgbval >> 16) & 0xff;
					gpix[k] = (rgbval >> 8) & 0xff;
					bpix[k] = rgbval & 0xff;

					double max = (rpix[k] > gpix[k] ? rpix[k] : gpix[k]);
					max = (max > bpix[k] ? max : bpix[k]);

					double min = (rpix[k] < gpix[k] ? rpix[k] : gpix[k]);
					min = (min < bpix[k] ? min : bpix[k]);

					// Black pixels would divide by zero here; they add nothing but still count in
					// k.
					if (max != 0) {
						satur += (max - min) / max;
					}
					k++;
				}
			}
		} catch (Exception e) {
			return -1;
		}
		satur /= k;
		return satur;
	}

	private static double getEntro(BufferedImage image) throws IOException {
		try {
			int[] greybin = new int[256];

			for (int i = 0; i < image.getWidth(); i++) {
				for (int j = 0; j < image.getHeight(); j++) {
					int rgbval = image.getRGB(i, j);
					int grey = (int) Math.round(0.299 * ((rgbval >> 16) & 0xff)
							+ 0.587 * ((rgbval >> 8) & 0xff) + 0.114 * (rgbval & 0xff));

					// The weights sum to 1.0, so the rounded grey value stays within 0..255.
					greybin[grey]++;
				}
			}
			// entropy of the grey histogram grouped into 32 bins of 8 levels
			double entro = 0, p;
			for (int i = 0; i < 256; i += 8) {
				p = ((double) (greybin[i] + greybin[i + 1] + greybin[i + 2] + greybin[i + 3] + greybin[i + 4]
						+ greybin[i + 5] + greybin[i + 6] + greybin[i + 7]))
						/ (image.getWidth() * image.getHeight());

				// The small offset keeps log finite for empty bins, which then add 0. With 32 bins
				// the entropy is at most 5 bits.
				entro += -p * (Math.log(p + 0.000001) / Math.log(2));// caution the base of the log
			}
			return entro;
		} catch (Exception e) {
			return -1;
		}
	}
}
