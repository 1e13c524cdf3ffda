package SelmeTix.PackageDialog;

import Tools.ImageSize;

import com.ice.tar.InvalidHeaderException;
import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;

import java.awt.Component;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;

/**
 * Der Dialog in welchem ein Speicherpaket für die Gruppen-Symbole gerichtet werden
 * kann.<br>
 * Die entstehenden Paketdateien sind Tar-GNU-Zip-Archive:<br>
 <ul><li>Die Endung lautet .tgz</li>
 <li>Es wird keine Verzeichnisstruktur im Archiv abgebildet</li>
 <li>Die Symbole werden im Archiv als User&lt;Nummer&gt;_0.bmp und User&lt;Nummer&gt;_1.bmp abgelegt,
 ergänzt um die Datei prgimg.txt.</li>
 <li>Die Belegung des Pakets wird zusätzlich in der Datei index.txt des Verzeichnisses gespeichert.</li>
 </ul>
 */
public class PackageDialog extends javax.swing.JDialog {

	private javax.swing.JOptionPane jOptionPane1;

	/* Standardgröße der Symbole, unter welcher sie in Archiven liegen und das Symbolgitter
	aufgebaut wird. */
	private Dimension symbolSize;

	/* Speichert, ob das Archiv kleine Symbole hat*/
	private boolean smallSymbolFile;

	/* Das <code>SymbolPanel</code> welches die im Paket befindliche Symbole darstellt. Unterhalb
	von diesem befinden sich die Steuerelemente zur Paketbearbeitung (speichern, leeren). */
	private SymbolPanel jPanel13;

	/* Das <code>SymbolPanel</code> welches die im Archiv befindliche Symbole darstellt. Unterhalb
	von diesem befinden sich die Steuerelemente zur Paketarchivbearbeitung */
	private SymbolPanel jPanel14;

	/* Aus dem Archiv heraus selektierte Symbole */
	private Symbol_2[] selectedSymbols;

	/* Das im Archiv gerade selektierte Symbol */
	private SourceSymbol editSymbol = null;

	/* Das Verzeichnis an welchem das Archiv stehen sollte*/
	private File directory;

	/* Speichert, ob im übergeordneten Fenster Symbole nicht gespeichert sind. */
	private boolean unsavedSymbol = false;

	/* Speichert, ob die ungespeicherten Symbole vor dem Editieren gespeichert werden sollen*/
	private boolean saveSymbol = false;

	/* Der <code>JFileChooser</code> mit welchem festgelegt wird, wohin die generierte
	Paketdatei gespeichert werden sollte.*/
	protected javax.swing.JFileChooser jFileChooser1;

	/* Der Knoten in welchen die Fenstergröße und die Speicherdaten gespeichert werden sollen.*/
	private Preferences nodePackage = null;

	/* Im Falle, dass das Symbol zu bearbeiten ist, ist hier die Datei gespeichert, welche
	geöffnet werden sollte*/
	public File editSymbolFile = null;

	private ImageSize imageSize;

	/** Erzeugt den Dialog in welchem ein Speicherpaket für Symbole gerichtet werden
	 * kann.
	Die Symbolbilddateien werden aus dem Ordner <i>Elemente</i> des Verzeichnisses geladen.<br>
	Die Belegung des Pakets wird durch eine Datei <i>index.txt</i> festgelegt.
	Diese wird beim Speichern einer Paketdatei erstellt.<br>
	@param parent Der Parent-Rahmen an welchen der Dialog bezogen ist.<br>
	@param modal Gibt an, ob der Dialog modal ist.<br>
	@param dir Der Pfad des Ordners, in welchem sich die Symbole befinden sollten.<br>
	@param nodePack Der Knoten, in welchem für dieses Fenster die Fenstergröße und
	Fensterposition gespeichert sein sollte.<br>
	@param packageSlots Die Anzahl an Symbolen, in denen es erlaubt werden sollte,
	hineinziehen zu können.<br>
	@param editableSymbols Erlaubt, dass Symbole geändert werden dürfen (die
	<code>SourceSymbole</code> können editierbar dargestelt werden.)<br>
	@param symbolSize Die Größe, auf welche die Symbole skaliert werden sollen.<br>
	@param smallSymbolFile Gibt an, ob die Symbole als kleine Symbole behandelt werden
	sollen oder nicht.
	 */
	public PackageDialog(Frame parent, boolean modal, File dir, Preferences nodePack, int packageSlots, boolean editableSymbols, Dimension symbolSize,
			boolean smallSymbolFile) {
		// Without a given image mode, a new ImageSize is used.
		this(parent, modal, dir, nodePack, packageSlots, editableSymbols, symbolSize, smallSymbolFile, new ImageSize());

	}

	/** Erzeugt den Dialog in welchem ein Speicherpaket für Symbole gerichtet werden
	 * kann.
	Die Symbolbilddateien werden je nach Bildmodus aus dem Ordner <i>Elemente</i>,
	<i>Elemente2</i> oder <i>Elemente3</i> des Verzeichnisses geladen.<br>
	Die Belegung des Pakets wird durch eine Datei <i>index.txt</i> festgelegt.
	Diese wird beim Speichern einer Paketdatei erstellt.<br>
	@param parent Der Parent-Rahmen an welchen der Dialog bezogen ist.<br>
	@param modal Gibt an, ob der Dialog modal ist.<br>
	@param dir Der Pfad des Ordners, in welchem sich die Symbole befinden sollten.<br>
	@param nodePack Der Knoten, in welchem für dieses Fenster die Fenstergröße und
	Fensterposition gespeichert sein sollte.<br>
	@param packageSlots Die Anzahl an Symbolen, in denen es erlaubt werden sollte,
	hineinziehen zu können.<br>
	@param editableSymbols Erlaubt, dass Symbole geändert werden dürfen (die
	<code>SourceSymbole</code> können editierbar dargestelt werden.)<br>
	@param symbolSize Die Größe, auf welche die Symbole skaliert werden sollen.<br>
	@param smallSymbolFile Gibt an, ob die Symbole als kleine Symbole behandelt werden
	sollen oder nicht.
	@param imageSize Der Bildmodus der Oberfläche.
	*/
	public PackageDialog(Frame parent, boolean modal, File dir, Preferences nodePack, int packageSlots, boolean editableSymbols, Dimension symbolSize,
			boolean smallSymbolFile, ImageSize imageSize) {

		// Speichern des uebergebenen Bildmodus
		super(parent, modal);
		this.imageSize = imageSize;

		// build components
		initComponents();

		System.out.println("PACKAGEDIALOG : modi : " + imageSize.getGuiModus());

		this.smallSymbolFile = smallSymbolFile;
		this.symbolSize = symbolSize;

		// Falls das Editieren nicht vorgesehen ist, wird es komplett unterdrückt
		if (!editableSymbols) {
			// The listeners below still reference jButton2, but without the button an edit can
			// only come from the symbol's own event.
			jPanel3.remove(jButton2);
		}

		// Mindestgröße festlegen
		jPanel3.setMinimumSize(new Dimension(jPanel1.getMinimumSize().width, jPanel3.getMinimumSize().height));

		// Für bestimmte Dialog-Bestandteile das Focusable deaktivieren
		setFocusTraversalPolicy(new ContainerOrderFocusTraversalPolicy());
		// Only the symbols stay focusable, so focus traversal moves from symbol to symbol and the
		// scroll listeners can follow.
		getContentPane().setFocusable(false);
		getLayeredPane().setFocusable(false);
		getRootPane().setFocusable(false);
		jScrollPane1.getViewport().setFocusable(false);
		jScrollPane1.getHorizontalScrollBar().setFocusable(false);
		jScrollPane1.getVerticalScrollBar().setFocusable(false);
		jScrollPane2.getViewport().setFocusable(false);
		jScrollPane2.getHorizontalScrollBar().setFocusable(false);
		jScrollPane2.getVerticalScrollBar().setFocusable(false);

		// Das SymbolPanel der Paketseite wird mit seiner JScrollPane erzeugt
		jPanel13 = new SymbolPanel(jScrollPane1);
		jScrollPane1.setViewportView(jPanel13);

		// Listener, der dafür sorgt, dass ein fokussiertes Symbol auf der Paketseite
		// in den sichtbaren Bereich gescrollt wird.
		FocusListener focusListener1 = new FocusAdapter() {

			public void focusGained(FocusEvent e) {

				Rectangle vis = jScrollPane1.getViewport().getViewRect();
				Rectangle comp = ((Component) e.getSource()).getBounds();
				if (!vis.contains(comp)) {
					// Scrolls only when the focused symbol is not fully visible.
					jScrollPane1.getViewport().setViewPosition(getViewPosition(vis, comp));
				}
			}
		};

		// Listener, der dafür sorgt, dass ein fokussiertes Symbol auf der Archivseite
		// in den sichtbaren Bereich gescrollt wird.
		FocusListener focusListener2 = new FocusAdapter() {

			public void focusGained(FocusEvent e) {

				Rectangle vis = jScrollPane2.getViewport().getViewRect();
				Rectangle comp = ((Component) e.getSource()).getBounds();
				if (!vis.contains(comp)) {
					jScrollPane2.getViewport().setViewPosition(getViewPosition(vis, comp));
				}
			}
		};

		// Das Layout der Paketseite
		jPanel13.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));


		// Allokieren des JFileChooser zum Speichern der Paketdatei
		jFileChooser1 = new javax.swing.JFileChooser() {

			// Bei Bestätigen einer Auswahl wird noch nachgefragt, ob bereits vorhandene
			// Dateien ueberschrieben werden sollen.
			@Override
			public void approveSelection() {

				// Approves without asking only when the chosen file does not exist and the .tgz
				// file that savePackage will actually write does not exist either. For example,
				// typing "pack" while "pack.tgz" exists still asks before overwriting.
				if (!getSelectedFile().exists() && (getSelectedFile().getName().endsWith(".tgz") || !new File(getSelectedFile().getAbsolutePath() + ".tgz").exists())) {
					super.approveSelection();
				} else {
					if (javax.swing.JOptionPane.showConfirmDialog(jFileChooser1, ResourceBundle.getBundle("TCSymbolRes").getString("existierende Datei überschreiben").replaceFirst(
							"<%DATEINAME>", getSelectedFile().getName()), ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"), javax.swing.JOptionPane.YES_NO_OPTION,
							javax.swing.JOptionPane.WARNING_MESSAGE) == javax.swing.JOptionPane.YES_OPTION) {
						super.approveSelection();
					}
				}
			}
		};

		jFileChooser1.setAcceptAllFileFilterUsed(false);
		javax.swing.filechooser.FileNameExtensionFilter imageExtensionFilter = new javax.swing.filechooser.FileNameExtensionFilter(
				ResourceBundle.getBundle("TCSymbolRes").getString("GNUZIP-Dateien"), "tgz");
		jFileChooser1.addChoosableFileFilter(imageExtensionFilter);

		// Festlegen, wie viele Symbole es zu speichern gilt
		selectedSymbols = new Symbol_2[packageSlots];

		// Das Hauptverzeichnis speichern
		directory = dir;


		// Listener, der das Editieren beim Fokusverlust des Buttons deaktiviert
		jButton2.addFocusListener(new FocusAdapter() {

			public void focusLost(FocusEvent e) {

				// Deaktivieren, falls kein Editier-Event
				if (!(e.getOppositeComponent() instanceof SourceSymbol)) {
					jButton2.setEnabled(false);
					editSymbol = null;
				}
			}
		});


		// Erzeugen der Auswahlpanels und hinzufügen des Scroll-Listeners
		for (int i = 0; i < selectedSymbols.length; i++) {
			selectedSymbols[i] = new TargetSymbol();
			selectedSymbols[i].setPreferredSize(symbolSize);
			selectedSymbols[i].addFocusListener(focusListener1);
			jPanel13.add(selectedSymbols[i]);
		}


		// SymbolPanel der Archivseite allokieren
		jPanel14 = new SymbolPanel(jScrollPane2);
		jScrollPane2.setViewportView(jPanel14);

		// Das Layout der Archivselektionsseite
		jPanel14.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

		// Das Verzeichnis wird nun analysiert, der Unterordner hängt vom Bildmodus ab
		File ordner;
		// Modes other than 1 and 2 fall back to "Elemente".
		switch (imageSize.getGuiModus()) {
		case 0:
			ordner = new File(directory, "Elemente");
			break;
		case 1:
			ordner = new File(directory, "Elemente2");
			break;
		case 2:
			ordner = new File(directory, "Elemente3");
			break;
		default:
			ordner = new File(directory, "Elemente");
		}
		// null when the folder is missing, which leaves the archive side empty.
		File[] files = ordner.listFiles();

		// Listener allokieren, der das Editieren-Feature aktiviert
		FocusListener focLis = new FocusListener() {

			public void focusGained(FocusEvent e) {

				// Remembers the focused archive symbol as the one to edit.
				editSymbol = (SourceSymbol) e.getSource();
				jButton2.setEnabled(true);
			}

			public void focusLost(FocusEvent e) {

				// Deaktivieren, falls kein Editier-Event
				if (!((e.getOppositeComponent() == jButton2) || (e.getOppositeComponent() instanceof SourceSymbol))) {
					jButton2.setEnabled(false);
					editSymbol = null;
				}
			}
		};

		// Der Listener für das Löschen und Editieren einbauen
		SourceSymbolListener ssListener = new SourceSymbolListener() {

			public void actionPerformed(SourceSymbolEvent ssEvent) {

				switch (ssEvent.getModifiers()) {
				// Fall einer Löschabsicht
				case SourceSymbolEvent.DELETE:
					if (!(ssEvent.getSource() instanceof SourceSymbol)) {
						break;
					}

					SourceSymbol symb = (SourceSymbol) ssEvent.getSource();

					if (javax.swing.JOptionPane.showConfirmDialog(PackageDialog.this, ResourceBundle.getBundle("TCSymbolRes").getString("FrageSymbolLoeschen"), ResourceBundle
							.getBundle("TCSymbolRes").getString("TCSymbol"), javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE) == javax.swing.JOptionPane.OK_OPTION) {
						java.util.List<File> files = symb.getSymbolFiles();
						if (files != null) {
							boolean delete = false;
							for (File f : files) {
								// delete ends up true if at least one file was removed. The error
								// is shown and the symbol kept only when none could be deleted.
								boolean b = f.delete();
								delete = delete || b;
							}

							// Fehlermeldung bringen, falls das Löschen nicht klappt
							if (!delete) {
								javax.swing.JOptionPane.showMessageDialog(PackageDialog.this, ResourceBundle.getBundle("TCSymbolRes").getString("FehlerSymbolLoeschen"), ResourceBundle
										.getBundle("TCSymbolRes").getString("TCSymbol"), javax.swing.JOptionPane.ERROR_MESSAGE);
								break;
							}
						}

						// Andernfalls wird das Symbol aus dem Archiv genommen
						jPanel14.remove(symb);
						jPanel14.getLayout().layoutContainer(jPanel14);
						jPanel14.repaint();

						// Falls das Symbol schon für eine andere Nummer verwendet...
						if (files != null) {
							for (Symbol_2 s : selectedSymbols) {
								// List.equals compares element by element, so every slot holding
								// the same file list as the deleted symbol is cleared.
								if (files.equals(s.getSymbolFiles())) {
									s.setSymbolImage(null, null);
									s.repaint();
								}
							}
						}
					}
					break;
				// Fall einer Editierabsicht
				case SourceSymbolEvent.EDIT:
					if (!(ssEvent.getSource() instanceof SourceSymbol)) {
						break;
					}

					SourceSymbol source = (SourceSymbol) ssEvent.getSource();
					// In small mode index 1 is the "_1" large file. Otherwise the symbol holds one
					// file at index 0.
					edit(source.getSymbolFiles().get(smallSymbolFile ? 1 : 0));
					break;
				}
			}
		};

		// Die geladenen Symbole, abgelegt unter ihrem Dateinamen ohne Endung
		Hashtable<String, Symbol_2> loadedSymbols = new Hashtable<String, Symbol_2>();


		if ((files != null) && (files.length != 0)) {

			// Falls die Symbole als kleine Symbole behandelt werden
			if (smallSymbolFile) {

				// Jedes Bild von dem eigentlichen Ordner wird getestet ...
				for (File f : files) {
					// ... ob ihm der richtige Namensausgang widerfährt
					if (f.getName().endsWith("_0.bmp")) {
						char[] c = f.getName().toCharArray();


						// Aus _0 wird _1
						c[c.length - 5] = '1';
						String bigSymb = new String(c);

						// Die Großversion wird gesucht
						for (File f2 : ordner.listFiles()) {
							// A pair is only shown when both files exist in the same folder and
							// both can be read. A "_0" file without a matching "_1" file is not
							// shown.
							if (f2.getName().equals(bigSymb)) {
								try {
									BufferedImage bIm = ImageIO.read(f);
									// Die Großversion muss lesbar sein
									ImageIO.read(f2);
									SourceSymbol s = new SourceSymbol(editableSymbols);
									Vector<File> vec = new Vector<File>(2);
									vec.add(f);
									vec.add(f2);
									s.setSymbolImage(bIm, vec);
									s.setPreferredSize(symbolSize);
									s.addFocusListener(focusListener2);
									// Den zusätzlichen FocusListener einbinden
									s.addFocusListener(focLis);
									// Und editierbar machen
									s.addSourceSymbolListener(ssListener);
									jPanel14.add(s);

									try {
										// Drops the six characters of "_0.bmp", so "A_0.bmp" is
										// stored under "A". This is the same key that savePackage
										// writes into index.txt and that the index reader looks
										// up.
										loadedSymbols.put(f.getName().substring(0, f.getName().length() - 6), s);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} catch (IOException ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}

			} else {
				// Dabei versuchen die vorhandenen Bilder als Symbole hochzuladen
				for (File f : files) {
					if (f.getName().endsWith(".bmp")) {
						try {
							BufferedImage bIm = ImageIO.read(f);
							// Nicht lesbare Bilder werden übergangen
							if (bIm == null) {
								continue;
							}
							// Eigenes Scaling auf die Symbolgröße
							BufferedImage symbolIm = new BufferedImage(symbolSize.width, symbolSize.height, BufferedImage.TYPE_INT_RGB);
							Graphics g = symbolIm.getGraphics();
							g.drawImage(bIm, 0, 0, symbolSize.width - 1, symbolSize.height - 1, 0, 0, bIm.getWidth(), bIm.getHeight(), null);
							SourceSymbol s = new SourceSymbol(editableSymbols);
							Vector<File> vec = new Vector<File>(1);
							vec.add(f);
							s.setSymbolImage(symbolIm, vec);
							s.setPreferredSize(symbolSize);
							s.addFocusListener(focusListener2);
							// Den zusätzlichen FocusListener einbinden
							s.addFocusListener(focLis);
							// Und editierbar machen
							s.addSourceSymbolListener(ssListener);
							jPanel14.add(s);

							try {
								// Drops the four characters of ".bmp", so "A.bmp" is stored under
								// "A".
								loadedSymbols.put(f.getName().substring(0, f.getName().length() - 4), s);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		}

		// Der Index wird eingelesen und die Symbole den Paketplätzen zugeordnet
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(directory, "index.txt")), "UTF-16LE"));
			// Skips the single leading U+FEFF character that savePackage writes as the first char
			// of index.txt. Without the skip, the first line's number would not parse.
			br.skip(1);
			String line = null;
			try {
				while ((line = br.readLine()) != null) {
					if (!line.startsWith("#")) {
						int lNumber;
						String filename;
						try {
							// The slot number is the text before the first tab and the name is the
							// text after the last tab. For example "3\tA" gives slot 3 and key
							// "A". Lines without a tab, or with a non-numeric number, are skipped.
							lNumber = Integer.parseInt(line.substring(0, line.indexOf('\t')));
							filename = line.substring(line.lastIndexOf('\t') + 1);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
							continue;
						} catch (IndexOutOfBoundsException ex) {
							ex.printStackTrace();
							continue;

						}
						try {
							Symbol_2 s = loadedSymbols.get(filename);
							// Slot numbers are 1-based, matching uid in savePackage. An unknown
							// name yields null, and a number outside 1..packageSlots is out of
							// range. Both end in the swallowed exception and leave the slot empty.
							selectedSymbols[lNumber - 1].setSymbolImage(s.getSymbolImage(), s.getSymbolFiles());

						} catch (java.lang.Exception e) {
						}
					}
				}
			} finally {
				br.close();
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		} catch (FileNotFoundException ignored) {
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// Der Preferences-Knoten wird gespeichert
		nodePackage = nodePack;

		// Die Ortsinformationen werden bewertet
		Rectangle r = new java.awt.Rectangle(parent.getLocation().x + 130, parent.getLocation().y + 42, 480, 420);
		// Die neue Daten ermitteln
		try {
			r.x = nodePackage.getInt("X", r.x);
			r.y = nodePackage.getInt("Y", r.y);
			r.width = nodePackage.getInt("Width", r.width);
			r.height = nodePackage.getInt("Height", r.height);
			String s = nodePackage.get("PaketSpeichernPfad", null);
			if (s != null) {
				File f = new File(s);
				if (f.isDirectory()) {
					// Only an existing directory is used as the chooser's start folder.
					jFileChooser1.setCurrentDirectory(f);
				}
			}
		} catch (Exception e) {
		}

		setBounds(r);
	}

	/**
	 * Returns the smallest shift of viewRect that brings contentRect into view on each axis.
	 * Content as large as the view is aligned to its top-left. For example, view x=0 width=100 and
	 * content x=150 width=50 gives x=100. viewRect itself is modified.
	 */
	private Point getViewPosition(Rectangle viewRect, Rectangle contentRect) {
		if (contentRect.width >= viewRect.width) {
			viewRect.x = contentRect.x;
		} else if (viewRect.x > contentRect.x) {
			viewRect.x = contentRect.x;
		} else if ((viewRect.x + viewRect.width) < (contentRect.x + contentRect.width)) {
			viewRect.x = (contentRect.x + contentRect.width) - viewRect.width;
		}

		if (contentRect.height >= viewRect.height) {
			viewRect.y = contentRect.y;
		} else if (viewRect.y > contentRect.y) {
			viewRect.y = contentRect.y;
		} else if ((viewRect.y + viewRect.height) < (contentRect.y + contentRect.height)) {
			viewRect.y = (contentRect.y + contentRect.height) - viewRect.height;
		}

		return viewRect.getLocation();
	}

	/** Innerer Initialisierungsalgorithmus für die GUI-Steuerelemente*/
	private void initComponents() {

		jOptionPane1 = new javax.swing.JOptionPane();
		jPanel4 = new javax.swing.JPanel();
		jPanel5 = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jPanel1 = new javax.swing.JPanel();
		jButton3 = new javax.swing.JButton();
		jButton1 = new javax.swing.JButton();
		jSeparator1 = new javax.swing.JSeparator();
		jLabel2 = new javax.swing.JLabel();
		jScrollPane2 = new javax.swing.JScrollPane();
		jPanel3 = new javax.swing.JPanel();
		jButton2 = new javax.swing.JButton();

		jPanel4.setLayout(new java.awt.BorderLayout());

		jPanel4.setFocusable(false);
		jPanel5.setLayout(new java.awt.BorderLayout());

		jPanel5.setFocusable(false);
		// Closing goes through exit() so position, size and save folder are stored before dispose.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(ResourceBundle.getBundle("TCSymbolRes").getString("Anlegen ihrer Paketdatei")); // NOI18N
				addWindowListener(new java.awt.event.WindowAdapter() {

					public void windowClosing(java.awt.event.WindowEvent evt) {

						formWindowClosing(evt);
					}
		});

		jPanel2.setLayout(new java.awt.GridBagLayout());

		jPanel2.setFocusable(false);
		jLabel1.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Paket")); // NOI18N
				jLabel1.setFocusable(false);
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		jPanel2.add(jLabel1, gridBagConstraints);

		jScrollPane1.setFocusable(false);
		jScrollPane1.addComponentListener(new java.awt.event.ComponentAdapter() {

			public void componentResized(java.awt.event.ComponentEvent evt) {

				jScrollPane1ComponentResized(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel2.add(jScrollPane1, gridBagConstraints);

		jPanel1.setLayout(new java.awt.GridBagLayout());

		jPanel1.setFocusable(false);
		jPanel1.setPreferredSize(new java.awt.Dimension(100, 33));
		jButton3.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Paket leeren")); // NOI18N
				jButton3.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent evt) {

						jButton3ActionPerformed(evt);
					}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		jPanel1.add(jButton3, gridBagConstraints);

		jButton1.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Paket Speichern")); // NOI18N
				jButton1.addActionListener(new java.awt.event.ActionListener() {

					public void actionPerformed(java.awt.event.ActionEvent evt) {

						jButton1ActionPerformed(evt);
					}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		jPanel1.add(jButton1, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel2.add(jPanel1, gridBagConstraints);

		jSeparator1.setOrientation(javax.swing.SwingConstants.VERTICAL);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridheight = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
		jPanel2.add(jSeparator1, gridBagConstraints);

		jLabel2.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Archiv")); // NOI18N
				jLabel2.setFocusable(false);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		jPanel2.add(jLabel2, gridBagConstraints);

		jScrollPane2.setFocusable(false);
		jScrollPane2.addComponentListener(new java.awt.event.ComponentAdapter() {

			public void componentResized(java.awt.event.ComponentEvent evt) {

				jScrollPane2ComponentResized(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jPanel2.add(jScrollPane2, gridBagConstraints);

		jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 1, 5));

		jPanel3.setFocusable(false);
		jButton2.setText(ResourceBundle.getBundle("TCSymbolRes").getString("Bearbeiten")); // NOI18N
				jButton2.setEnabled(false);
		jButton2.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {

				jButton2ActionPerformed(evt);
			}
		});
		jPanel3.add(jButton2);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		jPanel2.add(jPanel3, gridBagConstraints);

		getContentPane().add(jPanel2, java.awt.BorderLayout.CENTER);

		pack();
	}

	private void formWindowClosing(java.awt.event.WindowEvent evt) {
		exit();
	}

	/** Meldet das Fenster, welche Symbole im Paket liegen sollten*/
	protected Symbol_2[] getPackageSymbols() {
		// Returns the dialog's own array, not a copy.
		return selectedSymbols;
	}

	/** Innere Schließ-Routine*/
	private void exit() {
		// Die Fensterposition speichern

		try {
			// Preference errors, including a null node, are swallowed so that dispose() still
			// runs.
			nodePackage.putInt("X", getLocation().x);
			nodePackage.putInt("Y", getLocation().y);
			nodePackage.putInt("Width", getSize().width);
			nodePackage.putInt("Height", getSize().height);
			nodePackage.put("PaketSpeichernPfad", jFileChooser1.getCurrentDirectory().getAbsolutePath());
		} catch (Exception e) {
		}

		dispose();
	}

	/** Symbolbearbeiten-Ereignis*/
	private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
		// Same choice of file as for the edit event. editSymbol is set by the focus listener of
		// the archive symbols.
		edit(editSymbol.getSymbolFiles().get(smallSymbolFile ? 1 : 0));
	}

	/** Methode zum Editieren der Symbole*/
	private void edit(File editFile) {
		if (unsavedSymbol) {
			// Nachfrage, ob die ungespeicherten Änderungen gespeichert werden sollen
			int select = jOptionPane1.showConfirmDialog(this, ResourceBundle.getBundle("TCSymbolRes").getString("Aenderungen speichern"), ResourceBundle.getBundle("TCSymbolRes")
					.getString("TCSymbol"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			switch (select) {
			case JOptionPane.YES_OPTION: // Speichern anstoßen
				// The dialog closes either way after YES or NO. Cancel or closing the question
				// returns with the dialog still open.
				saveSymbol = true;
				break;
			case JOptionPane.NO_OPTION: // Nichts tun
				break;
			default: // Nicht fortfahren...
				return;
			}

			// Fenster schließen
			editSymbolFile = editFile;
			exit();

		} else {
			// Editieren ist ohne Einschränkung möglich
			editSymbolFile = editFile;
			exit();
		}
	}

	/** Paket-leeren-Ereignis*/
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
		for (Symbol_2 symb : selectedSymbols) {
			symb.setSymbolImage(null, null);
			symb.repaint();
		}
	}

	protected void savePackage() {
		if (jFileChooser1.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			TarOutputStream tos = null;
			OutputStreamWriter prgIm = null;
			OutputStreamWriter prgImIntern = null;
			FileInputStream tarIn = null;
			GZIPOutputStream gzos = null;
			try {
				String file = jFileChooser1.getSelectedFile().getAbsolutePath();
				if (!file.endsWith(".tgz")) {
					file += ".tgz";
					// Updates the chooser so the gzip step below and the next dialog use the name
					// with the ending.
					jFileChooser1.setSelectedFile(new File(file));
				}

				// Zuerst wird ein temporäres Tar-Archiv erzeugt

				File tmp = null;
				try {
					// Temporary tar that is gzipped into the chosen file afterwards. It is removed
					// when the JVM exits.
					tmp = File.createTempFile("TCtar", null);
					tmp.deleteOnExit();
					tos = new TarOutputStream(new FileOutputStream(tmp));
				} catch (IOException ex) {
					showErrorMessageTGZ("Fehler TAR-Archiv oeffnen", ex.getLocalizedMessage());
					return;
				} catch (SecurityException ex) {
					showErrorMessageTGZ("FehlerTAR-ArchivRechte");
					return;
				}

				// Starts at 1 so entry numbers match the 1-based slot numbers in index.txt.
				int uid = 1;
				byte[] b = new byte[1024];
				ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
				try {
					prgIm = new OutputStreamWriter(byteArray, "UTF-16LE");
				} catch (UnsupportedEncodingException ex) {
					showErrorMessageTGZ("Fehler UnicodeEncoding");
					return;
				}

				// Der Index wird auch geschrieben
				try {
					if (!directory.exists()) {
						directory.mkdirs();
					}
					// index.txt is overwritten at the start of every save. If opening fails,
					// prgImIntern stays null and each index write below fails silently.
					prgImIntern = new OutputStreamWriter(new FileOutputStream(new File(directory, "index.txt")), "UTF-16LE");
					// Writes U+FEFF as the first char. The constructor's reader skips exactly one
					// char before parsing.
					prgImIntern.write(65279);
				} catch (Exception ignored) {
				}

				// Soweit möglich wird die prgimg-Vorlage eingeschrieben
				{
					byte[] prg;
					InputStream in = null;
					try {
						// GUI mode 1 uses its own prgimg template. All other modes share the
						// default one.
						if (imageSize.getGuiModus() == 1) {
							in = getClass().getResource("/prgimg_orig_go.txt").openStream();
						} else {
							in = getClass().getResource("/prgimg_orig.txt").openStream();
						}
						prg = in.readAllBytes();
					} catch (IOException ex) {
						showErrorMessageTGZ("Fehler Symbolverzeichnisvorlage");
						return;
					} finally {
						try {
							in.close();
						} catch (Throwable ignored) {
						}
					}

					// The template bytes come first in prgimg.txt. The per-slot lines written
					// through prgIm, in UTF-16LE, are appended after them in the same buffer.
					byteArray.write(prg, 0, prg.length);
				}

				boolean picNotFound = false;
				boolean picIO = false;
				boolean picHeader = false;
				boolean verzIO = false;

				// Jetzt wird von dem relativ langwierigen Schreiben der Symbole ausgegangen
				for (Symbol_2 sym : selectedSymbols) {
					try {
						java.util.List<File> files = sym.getSymbolFiles();
						// Only symbols holding exactly two files are written. Slots that are empty
						// or hold a single file are skipped, but uid still advances in the finally
						// below.
						if ((files == null) || (files.size() != 2)) {
							continue;
						}
						File f0 = files.get(0);
						File f1 = files.get(1);
						if ((f0 == null) || (f1 == null)) {
							continue;
						}
						FileInputStream fin = null;

						try {
							// Da das File vorhanden sein sollte, wird der Name einfach in das draufgehörige
							// Namensmuster umgelegt
							try {
								TarEntry te = new TarEntry(f0);

								// Der Entrey-Name wird geandert
								te.setName("User" + uid + "_0.bmp");
								fin = new FileInputStream(f0);

								tos.putNextEntry(te);

								// Copies in chunks of at most 1024 bytes. A 2500-byte file goes as
								// 1024, 1024 and 452 bytes.
								while (fin.available() > 0) {
									int len;
									if (fin.available() >= 1024) {
										len = 1024;
									} else {
										len = fin.available();
									}
									fin.read(b, 0, len);
									tos.write(b, 0, len);
								}
								fin.close();
								tos.closeEntry();
							} catch (FileNotFoundException ex) {
								picNotFound = true;
								continue;
							} catch (InvalidHeaderException ex) {
								picHeader = true;
								continue;
							} catch (IOException ex) {
								picIO = true;
								continue;
							}

							// Die Großversion wird genauso addiert
							try {
								TarEntry te = new TarEntry(f1);


								// Der Entrey-Name wird geandert
								te.setName("User" + uid + "_1.bmp");
								fin = new FileInputStream(f1);

								tos.putNextEntry(te);

								// Die Datei wird nun komplett in das Tar gestellt
								while (fin.available() > 0) {
									int len;
									if (fin.available() >= 1024) {
										len = 1024;
									} else {
										len = fin.available();
									}
									fin.read(b, 0, len);
									tos.write(b, 0, len);
								}
							} catch (FileNotFoundException ex) {
								picNotFound = true;
								continue;
							} catch (InvalidHeaderException ex) {
								picHeader = true;
								continue;
							} catch (IOException ex) {
								picIO = true;
								continue;
							}

							// Es wird nun die Zeile für prgimg.txt geschrieben
							if (imageSize.getGuiModus() != 1) {
								// The prgimg.txt line pairs uid + 32 with the entry base name.
								// Slot 1 gives "33\tUser1". In GUI mode 1 no such line is written.
								String str = (uid + 32) + "\tUser" + uid;
								try {
									prgIm.write(str, 0, str.length());
									prgIm.write('\r');
									prgIm.write('\n');
								} catch (IOException ex) {
									verzIO = true;
									continue;
								}
							}

							// Die Zeile für die interne index.txt wird schon hier abgegeben
							try {
								// Removes "_0.bmp" from the small file name so the constructor can
								// find the symbol again under its map key.
								String str = uid + "\t" + f0.getName().substring(0, f0.getName().length() - 6);
								prgImIntern.write(str, 0, str.length());
								prgImIntern.write('\r');
								prgImIntern.write('\n');
							} catch (Throwable t) {
								t.printStackTrace();
							}
						} finally {
							// Bilddatei und Tar-Eintrag schließen
							try {
								fin.close();
							} catch (Throwable ignored) {
							}
							try {
								tos.closeEntry();
							} catch (Throwable ignored) {
							}
						}
					} finally {
						// uid advances for every slot, written or not, so entry names and index
						// lines keep the slot's position. For example, slot 3 becomes User3_0.bmp
						// and User3_1.bmp, prgimg line "35\tUser3" and index line "3\tA".
						uid += 1;
					}
				}
				// Tar-Stream schreiben ...
				try {
					// Der Eintrag prgimg.txt wird geschrieben
					prgIm.flush();
					// The flush before this point moves buffered writer output into byteArray.
					// Only then does byteArray.size() match the bytes written below.
					TarEntry te = new TarEntry("prgimg.txt");
					// The tar header must carry the exact entry size before its data is written.
					te.setSize(byteArray.size());
					tos.putNextEntry(te);
					tos.write(byteArray.toByteArray());
					tos.closeEntry();

					// The tar must be complete and closed before the temp file is read back for
					// gzip. Otherwise the archive would be cut short.
					tos.close();
				} catch (IOException ex) {
					showErrorMessageTGZ("FehlerVerzeichnisTAR");
					return;
				}

				// Jetzt wird gezippt...
				try {
					// Writes to the selected file, which already carries the .tgz ending set
					// above.
					gzos = new GZIPOutputStream(new FileOutputStream(jFileChooser1.getSelectedFile()));
					tarIn = new FileInputStream(tmp);

					// Das Tar wird nun komplett in die Zip gestellt
					while (tarIn.available() > 0) {
						int len;
						if (tarIn.available() >= 1024) {
							len = 1024;
						} else {
							len = tarIn.available();
						}
						tarIn.read(b, 0, len);
						gzos.write(b, 0, len);
					}

					// finish() writes the gzip trailer. The finally calls it again and close()
					// follows in the outer finally.
					gzos.finish();

				} catch (FileNotFoundException ex) {
					showErrorMessageTGZ("FehlerZipErstellen", ex.getLocalizedMessage());
					return;
				} catch (IOException ex) {
					showErrorMessageTGZ("FehlerZipSchreiben", ex.getLocalizedMessage());
					return;
				} catch (SecurityException ex) {
					showErrorMessageTGZ("FehlerZipRechte");
					return;
				} finally {
					try {
						gzos.finish();
					} catch (Throwable ignored) {
					}
				}

				// Gesammelte Fehler melden

				if (verzIO) {
					showErrorMessageTGZ("FehlerVerzeichnisSchreiben");
					return;
				}
				if (picHeader) {
					showErrorMessageTGZ("FehlerTARHeader");
					return;
				}
				if (picNotFound) {
					showErrorMessageTGZ("FehlerBildNichtGefunden");
					return;
				}
				if (picIO) {
					showErrorMessageTGZ("FehlerBildTARSchreiben");
					return;
				}
			} catch (Exception e) {
				showErrorMessageTGZ(null, e.getLocalizedMessage());
				return;
			} finally {
				try {
					tos.close();
				} catch (Throwable ignored) {
				}
				try {
					prgIm.close();
				} catch (Throwable ignored) {
				}
				try {
					prgImIntern.close();
				} catch (Throwable ignored) {
				}
				try {
					gzos.close();
				} catch (Throwable ignored) {
				}
				try {
					tarIn.close();
				} catch (Throwable ignored) {
				}
			}
		}
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		savePackage();
	}

	protected void showErrorMessageTGZ(String key) {
		showErrorMessageTGZ(key, null);
	}

	protected void showErrorMessageTGZ(String key, String message) {
		String s = ResourceBundle.getBundle("TCSymbolRes").getString("FehlerPaketSpeichern");
		// A key missing from the bundle is left out silently. With a null key only the base text
		// and the message are shown.
		if (key != null) {
			String part = null;
			try {
				part = ResourceBundle.getBundle("TCSymbolRes").getString(key);
			} catch (java.util.MissingResourceException | java.lang.ClassCastException ignored) {
			}
			if (part != null) {
				s += ('\n' + part);
			}
		}
		if (message != null) {
			s += ('\n' + message);
		}

		javax.swing.JOptionPane.showMessageDialog(this, s, ResourceBundle.getBundle("TCSymbolRes").getString("TCSymbol"), javax.swing.JOptionPane.ERROR_MESSAGE);
	}

	private void jScrollPane1ComponentResized(java.awt.event.ComponentEvent evt) {
		jPanel13.jScrollPaneResized();
	}

	private void jScrollPane2ComponentResized(java.awt.event.ComponentEvent evt) {
		jPanel14.jScrollPaneResized();
	}

	/**Legt fest, ob das übergeordnete Fenster Symbole besitzt, die für das Bearbeiten noch nicht gespeichert sind.
	 * @param unsaved true falls ja.<br>
	 */
	public void setParentUnsavedSymbol(boolean unsaved) {
		unsavedSymbol = unsaved;
	}

	/** Fragt ab, ob die ungespeicherten Symbole vor dem Editieren gespeichert werden sollen.
	 * @return Gibt <code>true</code> zurück, falls gespeichert werden soll.<br>
	 */
	public boolean getSaveSymbol() {
		return saveSymbol;
	}

	/**Interne Klasse, die wie ein normales <code>JPanel</code> verwendet werden soll, allerdings wird
	das <code>Scrollable</code>-Interface implementiert, so dass die Breite des Panels der
	sichtbaren Breite der <code>JScrollPane</code> folgt und die Höhe an die zuletzt
	hinzugefügte Komponente angepasst wird.*/

	class SymbolPanel extends JPanel implements Scrollable {

		/*Die <code>JScrollPane</code> auf deren Viewport diese Komponente ruht. Dies ist notwendig,
		 * damit die verfügbare Breite errechnet werden kann.*/
		private JScrollPane scrollPane;

		/* Die zuletzt hinzugefügte komponente. Dies ist notwendig, damit bei vertikaler Berechnung
		die Dimension fixiert werden kann*/
		public Component lastComponent = null;

		/** Erzeugt das <code>SymbolPanel</code> indem dessen Viewport festgelegt wird.
		@param scroll Die <code>JScrollPane</code> auf deren Viewport diese Komponente ruht. Dies ist notwendig,
		 * damit die verfügbare Breite errechnet werden kann.*/
		public SymbolPanel(JScrollPane scroll) {
			scrollPane = scroll;
			setFocusable(false);
		}

		@Override
		public Component add(Component comp) {
			// Only add(Component) records the last component. Removing it does not reset the
			// field.
			lastComponent = comp;
			return super.add(comp);
		}

		/**Methode, welche bei Resize der <code>JScrollPane</code> aufgerufen werden sollte.
		 *
		 */
		private void jScrollPaneResized() {
			// Width is at least one symbol plus the horizontal gap. A 32-pixel symbol with gap 5
			// gives at least 37.
			setSize(Math.max(symbolSize.width + ((FlowLayout) getLayout()).getHgap(), scrollPane.getViewport().getExtentSize().width), getSize().height);

			// Preferred height ends at the bottom of the last added component. Under FlowLayout
			// that is the lowest one. The height is only recalculated here, on resize.
			if (lastComponent != null) {
				Rectangle r = lastComponent.getBounds();
				setPreferredSize(new Dimension(getSize().width, r.y + r.height));
			}
		}

		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
			// Scrolling moves one pixel per unit and per block.
			return 1;
		}

		public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
			return 1;
		}

		public boolean getScrollableTracksViewportWidth() {
			// Follows the viewport width only when it exceeds one symbol plus gap plus 2. A
			// narrower view keeps the panel width and scrolls horizontally.
			if (scrollPane.getViewport().getExtentSize().width > (symbolSize.width + ((FlowLayout) getLayout()).getHgap() + 2)) {
				return true;
			}
			return false;
		}

		public boolean getScrollableTracksViewportHeight() {
			return false;
		}
	}

	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton2;
	private javax.swing.JButton jButton3;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JPanel jPanel5;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSeparator jSeparator1;
}
