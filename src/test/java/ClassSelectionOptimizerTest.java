import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the program through main and its window's own controls, on src/test/resources/dataset.csv
// (six classes: alpha/beta and gamma/delta overlap). Runs in target/, where the program writes its files.
public class ClassSelectionOptimizerTest {

	@Before
	public void start() throws Exception {
		Files.copy(getClass().getResourceAsStream("/dataset.csv"), Paths.get("dataset.csv"), StandardCopyOption.REPLACE_EXISTING);
		ClassSelectionOptimizer.iIteration = 1;
		ClassSelectionOptimizer.main(new String[0]);
	}

	@After
	public void hide() {
		ClassSelectionOptimizer.frame.dispose();
	}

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
}
