import java.util.Arrays;

import net.selvolio.tool.img.LrPredict;

// Prints the score of each image named on the command line, then the line for all of them.
public class Predict {
	public static void main(String[] args) throws Exception {
		for (String f : args) {
			System.out.println(f + ": " + LrPredict.predictall(f));
		}
		// The joined line pairs each path with its score, all comma-separated.
		System.out.println(LrPredict.predictall(Arrays.asList(args)));
	}
}
