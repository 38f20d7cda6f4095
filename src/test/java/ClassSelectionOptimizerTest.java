/*
 * Tests the program end to end: before each test it copies the sample dataset into the working
 * directory, resets the static iteration counter and starts the program through main, and after
 * each test it closes the window. Helpers read the result labels, collect the pair checkboxes,
 * click Evaluate and tick pairs before clicking Merge. The tests check the files the program
 * writes and the texts it shows, and recompute one p-value with Weka's corrected paired t-test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import weka.experiment.PairedStatsCorrected;

// Drives the program through main and its window's own controls, on src/test/resources/dataset.csv
// (six classes: alpha/beta and gamma/delta overlap). Runs in target/, where the program writes its files.
public class ClassSelectionOptimizerTest {

	@Before
	public void start() throws Exception {
		// REPLACE_EXISTING is needed because an earlier test leaves the file in place, and a plain
		// copy would then throw.
		Files.copy(getClass().getResourceAsStream("/dataset.csv"), Paths.get("dataset.csv"), StandardCopyOption.REPLACE_EXISTING);
		// The counter is static, so it keeps the last test's value unless reset here; file names
		// such as _IT1 depend on it.
		ClassSelectionOptimizer.iIteration = 1;
		ClassSelectionOptimizer.main(new String[0]);
	}

	@After
	public void hide() {
		// Disposing the frame lets the next test's main open a fresh window instead of stacking
		// visible frames.
		ClassSelectionOptimizer.frame.dispose();
	}

	/**
	 * Walks nested containers depth first and collects label texts in component order; a JLabel is
	 * matched before the Container check, so it is never searched.
	 */
	static List<String> labels(Container c, List<String> texts) {
		for (Component comp : c.getComponents()) {
			if (comp instanceof JLabel)
				texts.add(((JLabel) comp).getText());
			else if (comp instanceof Container)
				labels((Container) comp, texts);
		}
		return texts;
	}

	static List<String> shown() {
		return labels(ClassSelectionOptimizer.pnlResultsBefore, new ArrayList<String>());
	}

	static List<JCheckBox> pairs() {
		List<JCheckBox> list = new ArrayList<JCheckBox>();
		// Every child is cast to JCheckBox, so any other component here throws ClassCastException.
		for (Component comp : ClassSelectionOptimizer.pnlMergers.getComponents())
			list.add((JCheckBox) comp);
		return list;
	}

	static void evaluateAll() {
		// With this option off, every pair is evaluated: six classes give 6*5/2 = 15 pairs.
		ClassSelectionOptimizer.chkUseConfusionMatrix.setSelected(false);
		ClassSelectionOptimizer.btnEvaluate.doClick();
	}

	/**
	 * The ", " prefix stops a pair from matching a longer text that merely ends in the same name.
	 * Called with no pairs, it still clicks Merge.
	 */
	static void merge(String... sPairs) {
		for (String sPair : sPairs)
			for (JCheckBox chk : pairs())
				if (chk.getText().endsWith(", " + sPair))
					chk.setSelected(true);
		ClassSelectionOptimizer.btnMerge.doClick();
	}

	static String read(String sFichero) throws Exception {
		return new String(Files.readAllBytes(Paths.get(sFichero)));
	}

	@Test
	public void startShowsAccuracyAndWritesConfusionMatrix() throws Exception {
		assertEquals("Class selection", ClassSelectionOptimizer.frame.getTitle());
		assertTrue(ClassSelectionOptimizer.frame.isVisible());
		assertEquals("[Accuracy dataset actual: 82.2%]", shown().toString());
		String sClassifier = read("classifier_dataset.csv_IT1.txt");
		assertTrue(sClassifier.contains("=== Confusion Matrix ==="));
		assertTrue(sClassifier.contains(" 6  9  0  0  0  0 |  b = beta"));
	}

	@Test
	public void evaluateRanksEveryPairBestFirst() throws Exception {
		evaluateAll();
		List<JCheckBox> list = pairs();
		assertEquals(15, list.size());
		assertTrue(list.get(0).getText().endsWith("gamma__delta"));
		for (int i = 1; i < list.size(); i++)
			assertTrue(Double.parseDouble(list.get(i - 1).getText().split("%")[0]) >= Double.parseDouble(list.get(i).getText().split("%")[0]));
		assertEquals(2 + 15, read("ranking_dataset.csv_IT1.csv").split("\n").length);
	}

	@Test
	public void performChainedMergersComparesWithOriginal() throws Exception {
		evaluateAll();
		// Both pairs are ticked before a single Merge, and the shared gamma joins them into one
		// class, beta_gamma_delta.
		merge("gamma__delta", "beta__gamma");
		assertTrue(read("dataset.csv_IT1.csv").contains(",beta_gamma_delta\n"));
		List<String> texts = shown();
		assertEquals(7, texts.size());
		assertEquals("Original accuracy: 82.2%", texts.get(0));
		assertEquals("Previous accuracy: 82.2%", texts.get(1));
		assertEquals("Accuracy dataset actual: 93.3%", texts.get(2));
		// Errors 17.8% and 6.7% give (17.8 - 6.7) / 17.8 = 0.624, shown as 62.4%.
		assertEquals("PRE (Percent Reduction in Error) with original dataset: 62.4%", texts.get(5));

		double[] arrOriginal = (double[]) ClassSelectionOptimizer.arrTtest.get(0);
		double[] arrActual = (double[]) ClassSelectionOptimizer.arrTtest.get(1);
		// The 0.01 is the significance level, and 1/(k-1) is the test-to-train ratio of k-fold
		// cross-validation.
		PairedStatsCorrected pairedStats = new PairedStatsCorrected(0.01, 1.0 / (ClassSelectionOptimizer.m_NumFolds - 1));
		for (int p = 0; p < ClassSelectionOptimizer.m_NumFolds; p++)
			pairedStats.add(arrActual[p], arrOriginal[p]);
		pairedStats.calculateDerived();
		// Math.rint(x * 1000) / 1000 keeps three decimals, e.g. 0.01234 becomes 0.012.
		assertEquals("p-value (corrected t-test) with original classifier: " + Math.rint(pairedStats.differencesProbability * 1000) / 1000, texts.get(3));

		String[] arrLines = read("iterations_dataset.csv").split("\n");
		assertTrue(arrLines[0].endsWith("PRE (Percent Reduction in Error) with previous "));
		assertTrue(arrLines[1].startsWith("2,82.2,82.2,93.3,"));
	}

	@Test
	public void pValueWithPreviousUsesThePreviousIteration() {
		evaluateAll();
		merge("gamma__delta");
		ClassSelectionOptimizer.btnEvaluate.doClick();
		merge("alpha__beta");
		ClassSelectionOptimizer.btnEvaluate.doClick();
		merge();
		// Each Merge click adds one, so three merges take the counter from 1 to 4.
		assertEquals(4, ClassSelectionOptimizer.iIteration);
		assertTrue(shown().contains("p-value (corrected t-test) with previous classifier: 1.0"));
	}

	@Test
	public void confusionMatrixSpeedUpKeepsTheOnlyConfusedPair() {
		double[][] arrdMatrix = new double[6][6];
		arrdMatrix[1][0] = 27;
		// Only one cell is nonzero, and the option is left selected, so only alpha__beta should be
		// offered.
		ClassSelectionOptimizer.arrdConfusionMatrix = arrdMatrix;
		ClassSelectionOptimizer.btnEvaluate.doClick();
		assertEquals(1, pairs().size());
		assertTrue(pairs().get(0).getText().endsWith(", alpha__beta"));
	}
}
