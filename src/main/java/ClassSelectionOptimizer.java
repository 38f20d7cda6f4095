/*
 * Merges pairs of class labels in a discretized CSV dataset, looking for merges that raise the
 * cross-validated accuracy of a Bayesian network classifier with TAN structure search. main loads
 * and preprocesses the data, builds the window and records the baseline through EvaluateActualSet.
 * The evaluate button runs PerformIteration, which scores every allowed pair of class values and
 * lists them as checkboxes sorted by accuracy. The merge button runs PerformMergers, which applies
 * the ticked pairs through PerformSelectedMerger, saves the new dataset and evaluates it again.
 * All state lives in static fields shared by these methods, and the buttons are enabled and
 * disabled so that evaluation and merging alternate; each evaluation after the first appends its
 * accuracy, paired t-test p-values and percent reduction in error to an iterations CSV.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Random;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.bayes.BayesNet;
import weka.classifiers.bayes.net.search.local.TAN;
import weka.core.Instances;
import weka.core.converters.CSVLoader;
import weka.core.converters.CSVSaver;
import weka.experiment.ClassifierSplitEvaluator;
import weka.experiment.PairedStats;
import weka.experiment.PairedStatsCorrected;
import weka.filters.Filter;
import weka.filters.supervised.attribute.Discretize;
import weka.filters.unsupervised.attribute.MergeTwoValues;
import weka.filters.unsupervised.attribute.ReplaceMissingValues;

public class ClassSelectionOptimizer {
	static JPanel pnlMergers;
	/**
	 * Candidate Merger objects in the same order as the checkboxes in pnlMergers, so a checkbox's
	 * component index is also its index in this list.
	 */
	static ArrayList listMergers;
	/**
	 * Working dataset; its class is the last attribute, and each merge replaces it with a filtered
	 * copy.
	 */
	static Instances dataSet;
	/**
	 * Counts evaluations starting at 1; it names the output files and decides whether
	 * EvaluateActualSet compares against earlier results.
	 */
	static int iIteration = 1;
	static boolean bMergersPerformed = false;
	static JButton btnEvaluate;
	static JButton btnMerge;
	static JCheckBox chkUseConfusionMatrix;

	static String sNombreDataset = "dataset.csv";

	static JFrame frame;
	/**
	 * Mergers applied in the current round, kept so that later mergers in the same round can be
	 * redirected to the combined label names.
	 */
	static ArrayList arrPerformedMergers;

	/**
	 * One array of per-fold accuracies per evaluation; index 0 belongs to the original dataset and
	 * index iIteration-2 to the previous one.
	 */
	static ArrayList arrTtest;
	/**
	 * Writer for the iterations log; it stays open for the whole run and is closed by the window
	 * listener.
	 */
	static BufferedWriter bwIte;
	static BufferedWriter bw;

	static double dOriginalAccuracy;

	/**
	 * Accuracy of the most recent evaluation, used as the baseline for the PRE of candidates and
	 * of the next evaluation.
	 */
	static double meanPctCorrectPrevious;

	static double meanPctCorrect;
	static String sIterationResults;

	static int m_NumFolds = 5;
	static Classifier theClassifier;

	/**
	 * Baseline row that is written first into each ranking file.
	 */
	static String sClassifierResults;

	static JPanel pnlResultsBefore;

	static Date dDate;

	/**
	 * Confusion matrix from the last full cross-validation, indexed by actual class and then
	 * predicted class, both 0-based.
	 */
	static double[][] arrdConfusionMatrix;
	static boolean bUseConfusionMatrix=true;

	/**
	 * Applies every ticked candidate to dataSet, saves the merged data, and then evaluates it as
	 * the next iteration.
	 */
	static void PerformMergers()
	{
		arrPerformedMergers = new ArrayList();
		bMergersPerformed = false;

		Component[] arr = pnlMergers.getComponents();
		// Component index i is used as the listMergers index; this works because pnlMergers holds
		// only the checkboxes that PerformIteration added in list order.
		for (int i=0; i<arr.length;i++){
			Component comp = pnlMergers.getComponent(i);
			if (comp instanceof JCheckBox) {
				JCheckBox chkMerger = (JCheckBox) comp;
				if (chkMerger.isSelected())
				{
					PerformSelectedMerger((Merger) listMergers.get(i));
					bMergersPerformed = true;
		        }
			}
		}

		// Only when something was merged are the buttons switched so that the next step is a new
		// evaluation, and the merged data saved, e.g. as dataset.csv_IT1.csv in the first round.
		if (bMergersPerformed)
		{
			btnEvaluate.setEnabled(true);
			btnMerge.setEnabled(false);
			chkUseConfusionMatrix.setEnabled(true);
			bMergersPerformed = false;

	        try
	        {

	        	String sFichero = sNombreDataset + "_IT" + iIteration + ".csv";
	        	File fichero = new File(sFichero);
	        	if (fichero.exists())
	        		fichero.delete();

	        	CSVSaver csvWrite = new CSVSaver();
	        	csvWrite.setFile(fichero);
	        	csvWrite.setInstances(dataSet);
	        	csvWrite.writeBatch();

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}

		dDate=new Date();
		System.out.println("Begin evaluating classifier before mergers: " + dDate);
		// The counter is raised before evaluating, so the output file names and the arrTtest
		// lookups in EvaluateActualSet refer to the new iteration; this also happens when nothing
		// was ticked.
		iIteration++;
		pnlResultsBefore.removeAll();
		pnlResultsBefore.add(EvaluateActualSet());
		frame.pack();
		frame.setSize(800, 600);
		 frame.setVisible(true);
		dDate=new Date();
		System.out.println("End evaluating classifier before mergers: " + dDate + ", accuracy: " + meanPctCorrect);
	}

	/**
	 * Merges the two class values of mMerger in dataSet, first rewriting its label names when an
	 * earlier merge in the same round has already absorbed one of them.
	 */
	static void PerformSelectedMerger(Merger mMerger)
	{
		//Comprobamos si se puede hacer este merger o si afecta a uno ya hecho
		Iterator iter = arrPerformedMergers.iterator();
		ArrayList arrMergerToRemove = new ArrayList();
		while (iter.hasNext()) {
			Merger mMergerDone = (Merger) iter.next();
			// A merged pair is looked up under its two names joined by an underscore; e.g. after
			// merging A and B, a later pair B,C becomes A_B,C, and the A,B merger leaves the
			// performed list because the new one covers it.
			if (mMerger.getMerger1().equals(mMergerDone.getMerger1()) || mMerger.getMerger1().equals(mMergerDone.getMerger2()))
			{
				//El merger que estamos tryendo afecta a un merger que ya ha sido seleccionado
				mMerger.setMerger1(mMergerDone.getMerger1() + "_" + mMergerDone.getMerger2());
				arrMergerToRemove.add(mMergerDone);
			} else if (mMerger.getMerger2().equals(mMergerDone.getMerger1()) || mMerger.getMerger2().equals(mMergerDone.getMerger2()))
			{
				//El merger que estamos tryendo afecta a un merger que ya ha sido seleccionado
				mMerger.setMerger2(mMergerDone.getMerger1() + "_" + mMergerDone.getMerger2());
				arrMergerToRemove.add(mMergerDone);
			}
		}

		// The removals run after the scan, because removing from arrPerformedMergers while its
		// iterator is in use would break the iteration.
		iter = arrMergerToRemove.iterator();
		while (iter.hasNext())
			arrPerformedMergers.remove(iter.next());

		System.out.println("Performing merger: " + mMerger.getMerger1() + "_" + mMerger.getMerger2());
		MergeTwoValues fMerge = new MergeTwoValues();
	    // indexOfValue is 0-based while MergeTwoValues takes 1-based indices, hence the +1; the
	    // two indices are then swapped if needed so the first is the smaller.
	    int iMerger1=dataSet.classAttribute().indexOfValue(mMerger.getMerger1()) + 1;
	    int iMerger2=dataSet.classAttribute().indexOfValue(mMerger.getMerger2()) + 1;

		if (iMerger1 > iMerger2) {
			int iTemp = iMerger1;
			iMerger1 = iMerger2;
			iMerger2 = iTemp;
		}

		fMerge.setAttributeIndex("last");
		fMerge.setFirstValueIndex(Integer.toString(iMerger1));
		fMerge.setSecondValueIndex(Integer.toString(iMerger2));
		try
		{
			// The class index is cleared while the filter is set up and applied to the last
			// attribute, then set back to the last attribute so that later classAttribute and
			// numClasses calls see the merged class.
			dataSet.setClassIndex(-1);
			fMerge.setInputFormat(dataSet);
			dataSet = Filter.useFilter(dataSet, fMerge);
			dataSet.setClassIndex(dataSet.numAttributes() - 1);
			// Recorded only when the filter succeeded.
			arrPerformedMergers.add(mMerger);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Scores each candidate pair of class values by 5-fold cross-validated accuracy on a merged
	 * copy of dataSet, writes the scores to a ranking CSV and shows them as checkboxes sorted by
	 * accuracy.
	 */
	static void PerformIteration()
	{
		pnlMergers.removeAll();
		btnEvaluate.setEnabled(false);
		chkUseConfusionMatrix.setEnabled(false);
		int iNumClass=dataSet.numClasses();
		int j;
		double meanPctCorrectA = 0;
		listMergers.removeAll(listMergers);

		// Number of unordered class pairs, n!/(2*(n-2)!); with 5 classes that is 120/(2*6) = 10.
		// It appears only in progress messages.
		BigInteger bigN=factorial(iNumClass);
		BigInteger bigD = BigInteger.TWO;
		bigD=bigD.multiply(factorial(iNumClass-2));
		BigInteger bigCountMergers=bigN.divide(bigD);

		try
		{
        	String sFichero = "ranking_" + sNombreDataset + "_IT" + iIteration + ".csv";
        	File fichero = new File(sFichero);
        	if (fichero.exists())
        		fichero.delete();
            bw = new BufferedWriter(new FileWriter(sFichero));

            bw.write("Merger, Accuracy, PRE\n");
            // The baseline row from the last evaluation comes first, for comparison with each
            // candidate.
            bw.write(sClassifierResults);

			int i, numMerger=0;

			boolean bEvaluateMerger = true;
			int iMisclasified=0;
			// The assignment stores the checkbox state in bUseConfusionMatrix; the threshold is
			// the mean of the nonzero off-diagonal cells of the last confusion matrix.
			if (bUseConfusionMatrix = chkUseConfusionMatrix.isSelected())
				iMisclasified=CalculateMisclasifiedLevel(iNumClass);

			// i and j are 1-based class indices with i < j, as MergeTwoValues expects; the
			// confusion matrix and value() use i-1 and j-1.
			for (i=1; i<iNumClass; i++)
			{
				for (j=i+1; j<=iNumClass; j++)
				{
					if (bUseConfusionMatrix)
					{
						// A pair is evaluated when the classifier confused it in either direction
						// at least as often as the threshold; e.g. with threshold 6, cells of 2
						// and 7 qualify and cells of 2 and 5 do not. Skipped pairs still count
						// towards numMerger.
						if (arrdConfusionMatrix[i-1][j-1] >= iMisclasified || arrdConfusionMatrix[j-1][i-1] >= iMisclasified)
						{
							bEvaluateMerger=true;
						}
						else
						{
							//Saltamos al siguiente merger puesto que no hay confusión entre élla
							bEvaluateMerger=false;
							numMerger++;
							System.out.println("Skipping merger " + numMerger + " of " + bigCountMergers + " for use of confusion matrix: " + dDate);
						}
					}

					if (bEvaluateMerger)
					{
						numMerger++;
				        System.out.println("Evaluating classifier for merger " + numMerger + " of " + bigCountMergers + ": " + dDate);

					    MergeTwoValues fMerge = new MergeTwoValues();
					    fMerge.setAttributeIndex("last");
					    fMerge.setFirstValueIndex(Integer.toString(i));
					    fMerge.setSecondValueIndex(Integer.toString(j));
					    dataSet.setClassIndex(-1);
					    fMerge.setInputFormat(dataSet);

					    Instances filteredData = Filter.useFilter(dataSet, fMerge);
					    dataSet.setClassIndex(dataSet.numAttributes() - 1);
					    filteredData.setClassIndex(filteredData.numAttributes() - 1);
					    meanPctCorrectA = 0;
						// Each fold shuffles a fresh copy with seed 1, so every fold and every
						// candidate gets the same shuffle, and accuracies are comparable across
						// pairs.
						for (int fold = 0; fold < m_NumFolds; fold++)
						{
							Instances runInstances = new Instances(filteredData);
							Random random = new Random(1);

							runInstances.randomize(random);
							if (runInstances.classAttribute().isNominal())
							{
							runInstances.stratify(m_NumFolds);
							}
							Instances train = runInstances.trainCV(m_NumFolds, fold, random);

							Instances test = runInstances.testCV(m_NumFolds, fold);

							ClassifierSplitEvaluator m_SplitEvaluator = new ClassifierSplitEvaluator();
							m_SplitEvaluator.setClassifier(theClassifier);

							Object [] seResults = m_SplitEvaluator.getResult(train, test);
							// Element 5 of the split evaluator's result is read as the fold
							// accuracy in percent.
							meanPctCorrectA += Double.parseDouble(seResults[5].toString());
						}
						meanPctCorrectA /= m_NumFolds;
						// Mean over the folds rounded to one decimal, e.g. 83.46 becomes 83.5.
						meanPctCorrectA = Math.rint(meanPctCorrectA*10)/10;
						String strMergerPair = dataSet.classAttribute().value(i-1) + "__" + dataSet.classAttribute().value(j-1);
						// PRE relative to the current dataset, i.e. the share of its errors that
						// the merge removes; e.g. a previous accuracy of 80% and a candidate at
						// 85% give (20-15)/20*100 = 25.
						double dPRE = (100 * ((100-meanPctCorrectPrevious-(100-meanPctCorrectA))/(100-meanPctCorrectPrevious)));
						dPRE = Math.rint(dPRE*10)/10;
						bw.write(strMergerPair + "," + meanPctCorrectA + "," + dPRE + "\n");

						dDate=new Date();
						listMergers.add(new Merger(strMergerPair, meanPctCorrectA, dPRE, dataSet.classAttribute().value(i-1), dataSet.classAttribute().value(j-1)));
					}
				}
			}

			//ordenamos de mayor a menor con resultados
			Collections.sort(listMergers);

			//Mostramos los mergers
			Iterator iter = listMergers.iterator();
			while (iter.hasNext()) {
				Merger mMerger = (Merger) iter.next();
				// Boxes are added in sorted list order, which is what lets PerformMergers map a
				// ticked box back to its Merger.
				JCheckBox chkMerger = new JCheckBox(mMerger.toString());
				chkMerger.setSelected(false);
				pnlMergers.add(chkMerger);
			}

			dDate=new Date();
			System.out.println("End of program: " + dDate);
			frame.pack();
			frame.setSize(800, 600);
			 frame.setVisible(true);
			bw.close();

		} catch (Exception ee)
		{
			ee.printStackTrace();
		}
		// Whether or not the loop failed, merging becomes available, and the confusion matrix
		// option stays off until the next merge.
		chkUseConfusionMatrix.setEnabled(false);
		btnMerge.setEnabled(true);
	}

	/**
	 * Sets up the iteration log, loads and preprocesses dataset.csv, builds the window, and
	 * evaluates the unmerged data as iteration 1.
	 */
	public static void main(String []args)
	{
		try
		{
			dDate = new Date();
			System.out.println("Program starts: " + dDate);
		    String sFicheroIterations = "iterations_" + sNombreDataset;
		    File ficheroIterations = new File(sFicheroIterations);
		    if (ficheroIterations.exists())
		    	ficheroIterations.delete();
		    bwIte = new BufferedWriter(new FileWriter(sFicheroIterations));
		    bwIte.write("NumIteration, OriginalAccuracy, PreviousAccuracy, ActualAccuracy, p-value (Corrected Paired t-test) with original," +
		    		    "p-value (Corrected Paired t-test) with previous, PRE (Percent Reduction in Error) with original, " +
		    			"PRE (Percent Reduction in Error) with previous \n");

		    CSVLoader csvRead = new CSVLoader();
		    listMergers = new ArrayList();

		    File fCargar = new File(sNombreDataset);
		    csvRead.setFile(fCargar);
		    dataSet = csvRead.getDataSet();
		    arrTtest = new ArrayList();

		    JFrame.setDefaultLookAndFeelDecorated(true);

		    frame = new JFrame("Class selection");
		    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		    // Closing the window flushes and closes the iteration log before exiting; errors while
		    // closing are ignored.
		    frame.addWindowListener(new WindowAdapter() {
		        public void windowClosing(WindowEvent e) {
		            try {
		                bwIte.flush();
		                bwIte.close();
		            } catch (Exception ex) {
		            }
		            System.exit(0);
		        }
		    });
		    JLabel label = new JLabel();
			pnlMergers = new JPanel();
			BoxLayout layoutMergers = new BoxLayout(pnlMergers, BoxLayout.Y_AXIS);
			pnlMergers.setLayout(layoutMergers);
			frame.setSize(50, 50);
			pnlMergers.setSize(50, 50);
			pnlMergers.setAutoscrolls(true);
		    JScrollPane verticalPanel = new JScrollPane(pnlMergers, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		    Action actionMerge = new AbstractAction("Perform selected mergers") {
			public void actionPerformed(ActionEvent evt) {
					PerformMergers();
				}
			};

			btnMerge = new JButton(actionMerge);
			// Merging starts disabled because there are no candidates until the first evaluation.
			btnMerge.setEnabled(false);

		    Action actionEvaluate = new AbstractAction("Evaluate possible mergers") {
		    public void actionPerformed(ActionEvent evt) {
			    	PerformIteration();
				}
		    };

		    btnEvaluate = new JButton(actionEvaluate);

		    JPanel pnlMain = new JPanel();
		    pnlMain.setSize(50, 50);
			BoxLayout layoutMain = new BoxLayout(pnlMain, BoxLayout.Y_AXIS);
			pnlMain.setLayout(layoutMain);

			pnlMain.add(btnMerge);
			pnlMain.add(btnEvaluate);

			chkUseConfusionMatrix = new JCheckBox("Enable use of confusion matrix for speed up");
			chkUseConfusionMatrix.setEnabled(true);
			chkUseConfusionMatrix.setSelected(true);
			pnlMain.add(chkUseConfusionMatrix);

		    pnlResultsBefore = new JPanel();
		    pnlMain.add(pnlResultsBefore);

		    label.setText("Ranking of mergers:");
		    label.setBounds(5,5,5,5);
			pnlMain.add(label);

			pnlMain.add(verticalPanel);
			frame.getContentPane().add(pnlMain);

			// The class is the last CSV column; it has to be set before the supervised Discretize
			// filter, which uses the class.
			dataSet.setClassIndex(dataSet.numAttributes() - 1);

			dDate=new Date();
			System.out.println("Begin preprocesing to save time: " + dDate);
			Discretize discretizeData = new Discretize();
			discretizeData.setInputFormat(dataSet);
			dataSet = Filter.useFilter(dataSet, discretizeData);

			// Missing values are filled after discretization, so the filling is done on the
			// discretized attributes.
			ReplaceMissingValues missingData = new ReplaceMissingValues();
			missingData.setInputFormat(dataSet);
			dataSet = Filter.useFilter(dataSet, missingData);

			dDate=new Date();
			System.out.println("End preprocesing to save time: " + dDate);

			BayesNet theBayesNet;

			theBayesNet = new BayesNet();

			String[] options = new String[1];
			options[0] = "-S BAYES";

			TAN theTAN = new TAN();
			theTAN.setOptions(options);

			theBayesNet.setSearchAlgorithm(theTAN);

			// This single classifier object is reused for every split and every cross-validation.
			theClassifier = theBayesNet;
			pnlResultsBefore.removeAll();
			pnlResultsBefore.add(EvaluateActualSet());
			frame.pack();
			pnlMain.setSize(50, 50);
			pnlResultsBefore.setSize(50, 50);
			frame.setSize(800, 600);
			frame.setVisible(true);
			 }
		catch (Exception ee)
		{
			ee.printStackTrace();
		}
	}

	/**
	 * Measures dataSet in two ways: per-fold accuracies from a seeded 5-fold split evaluator,
	 * which feed the mean and the t-tests, and a full Evaluation cross-validation whose report
	 * goes to a text file and whose confusion matrix drives the next pair filter. Returns a panel
	 * with the accuracy and, after the first iteration, the comparisons with the original and
	 * previous datasets.
	 */
	static JPanel EvaluateActualSet()
	{

		double[] arrPctCorrect = new double[m_NumFolds];
		meanPctCorrect = 0;

		Random random = new Random(1);
		for (int fold = 0; fold < m_NumFolds; fold++)
        {
			Instances runInstances = new Instances(dataSet);

			runInstances.randomize(random);
			if (runInstances.classAttribute().isNominal())
			{
			runInstances.stratify(m_NumFolds);
			}
			Instances train = runInstances.trainCV(m_NumFolds, fold, random);

			Instances test = runInstances.testCV(m_NumFolds, fold);

			ClassifierSplitEvaluator m_SplitEvaluator = new ClassifierSplitEvaluator();
			m_SplitEvaluator.setClassifier(theClassifier);


			try
			{
				Object [] seResults = m_SplitEvaluator.getResult(train, test);
				arrPctCorrect[fold]=Double.parseDouble(seResults[5].toString());
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// If a fold's evaluation throws, its entry stays 0 and still counts in the mean.
			meanPctCorrect += arrPctCorrect[fold];
			// The generator is reset after each fold, so every fold shuffles the same way, and the
			// Evaluation below also starts from seed 1.
			random = new Random(1);
		}

		try {

			String sFichero = "classifier_" + sNombreDataset + "_IT" + iIteration + ".txt";
			File fichero = new File(sFichero);
			if (fichero.exists())
				fichero.delete();
			BufferedWriter bwClassifier = new BufferedWriter(new FileWriter(sFichero));

		Evaluation eval = new Evaluation(dataSet);
		eval.crossValidateModel(theClassifier, dataSet, m_NumFolds, random);
		bwClassifier.write(eval.toSummaryString());
		bwClassifier.write(eval.toClassDetailsString());
		bwClassifier.write(eval.toMatrixString());
		bwClassifier.close();

		// Kept for CalculateMisclasifiedLevel and for the pair filter in PerformIteration.
		arrdConfusionMatrix = eval.confusionMatrix();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		meanPctCorrect /= m_NumFolds;
		meanPctCorrect = Math.rint(meanPctCorrect*10)/10;
		// Appended on every call, so index k holds the fold accuracies of iteration k+1.
		arrTtest.add(arrPctCorrect);

		sClassifierResults = "BEFORE ANY MERGER," + meanPctCorrect + ",-\n";

		double dPRE;


		String sPValue = "-";

		JPanel panelResults = new JPanel();
		BoxLayout layoutResults = new BoxLayout(panelResults, BoxLayout.Y_AXIS);
		panelResults.setLayout(layoutResults);

		// Later iterations compare with the original fold accuracies (arrTtest index 0) and with
		// the previous ones (index iIteration-2).
		if (iIteration > 1)
		{
		   	double dPREprevious =  (100 * ((100-meanPctCorrectPrevious-(100-meanPctCorrect))/(100-meanPctCorrectPrevious)));
		   	dPREprevious = Math.rint(dPREprevious*10)/10;
			dPRE =  (100 * ((100-dOriginalAccuracy-(100-meanPctCorrect))/(100-dOriginalAccuracy)));
		   	dPRE = Math.rint(dPRE*10)/10;
		    double [] arrPctCorrectAlternative = (double []) arrTtest.get(0);
		    PairedStats pairedStats;
		    double   m_SignificanceLevel  = 0.01;
		    // Corrected paired t-test over the 5 fold pairs; the test/train ratio of a 5-fold
		    // split is 1/(5-1) = 0.25, and the p-value is rounded to three decimals.
		    double testTrainRatio = 1.0 / (m_NumFolds - 1);
			pairedStats = new PairedStatsCorrected(m_SignificanceLevel, testTrainRatio);

			for (int p=0; p < m_NumFolds;p++)
				pairedStats.add(arrPctCorrect[p], arrPctCorrectAlternative[p]);
			pairedStats.calculateDerived();
			sPValue = Double.toString(Math.rint(pairedStats.differencesProbability*1000)/1000);

			//Previous accuracy
			arrPctCorrectAlternative = (double []) arrTtest.get(iIteration-2);
			pairedStats = new PairedStatsCorrected(m_SignificanceLevel, testTrainRatio);

			for (int p=0; p < m_NumFolds;p++)
				pairedStats.add(arrPctCorrect[p], arrPctCorrectAlternative[p]);
			pairedStats.calculateDerived();
			String sPValuePrevious = Double.toString(Math.rint(pairedStats.differencesProbability*1000)/1000);

			try
			{
				bwIte.write(iIteration + "," + dOriginalAccuracy + "," + meanPctCorrectPrevious + "," + meanPctCorrect + "," + sPValue + "," + sPValuePrevious + "," + dPRE + "," + dPREprevious + "\n");
				bwIte.flush();
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		    JLabel labelResults = new JLabel();
		    labelResults.setText("Original accuracy: " + dOriginalAccuracy + "%");
			panelResults.add(labelResults);
		    labelResults = new JLabel();
		    labelResults.setText("Previous accuracy: " + meanPctCorrectPrevious + "%");
			panelResults.add(labelResults);
		    labelResults = new JLabel();
			labelResults.setText("Accuracy dataset actual: " + meanPctCorrect + "%");
			panelResults.add(labelResults);
			labelResults = new JLabel();
			labelResults.setText("p-value (corrected t-test) with original classifier: " + sPValue);
			panelResults.add(labelResults);
			labelResults = new JLabel();
			labelResults.setText("p-value (corrected t-test) with previous classifier: " + sPValuePrevious);
			panelResults.add(labelResults);
			labelResults = new JLabel();
			labelResults.setText("PRE (Percent Reduction in Error) with original dataset: " + dPRE + "%");
			panelResults.add(labelResults);
			labelResults = new JLabel();
			labelResults.setText("PRE (Percent Reduction in Error) with previous dataset: " + dPREprevious + "%");
			panelResults.add(labelResults);
		}
		else
		{
		    JLabel labelResults = new JLabel();
			labelResults.setText("Accuracy dataset actual: " + meanPctCorrect + "%");
			panelResults.add(labelResults);
			// Only the first evaluation sets the original accuracy.
			dOriginalAccuracy = meanPctCorrect;
		}

		// Becomes the baseline for the candidate PRE in PerformIteration and for the next
		// evaluation.
		meanPctCorrectPrevious = meanPctCorrect;
		panelResults.setSize(50, 50);
		return (panelResults);
	}

	/**
	 * Returns the mean of the nonzero off-diagonal confusion matrix cells, cut down by integer
	 * division; e.g. cells of 3, 5 and 10 give 18/3 = 6. Cell values are added as ints.
	 */
	static int CalculateMisclasifiedLevel(int iNumClass)
	{
		int iCounts = 0;
		int iCont = 0;

		for (int i=0; i < iNumClass; i++)
		{
			for (int j=0; j < iNumClass; j++)
			{
				if (i!=j && arrdConfusionMatrix[i][j]>0)
				{
					iCont++;
					iCounts = (int) (iCounts + arrdConfusionMatrix[i][j]);
				}
			}
		}
		return (Math.round(iCounts/iCont));
	}
	/**
	 * Recursive factorial; any n of 1 or less, negative values included, yields 1, so two classes
	 * give 2!/(2*0!) = 1 pair.
	 */
	public static BigInteger factorial(int n) {
		if (n <= 1)
			return BigInteger.ONE;
		else
		{
			BigInteger bigN=BigInteger.valueOf(n);
			return bigN.multiply(factorial(n-1));
		}
	}
}
