import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import javax.swing.JFileChooser;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;

public class SoundLengthMapGenerator {
	//returns the duration in seconds of the given file assuming it's audio
	public static double getDuration(File target) throws Exception
	{
		AudioFile audioFile = AudioFileIO.read(target);
		AudioHeader audioHeader = audioFile.getAudioHeader();
	    long bitrate = audioHeader.getBitRateAsNumber();
	    long size = target.length();
	    // Bitrate is in kilobits per second, so 4,000,000 bytes at 1000 kbps gives 32,000,000 /
	    // 1,000,000 = 32 seconds; the whole file size, tags included, counts toward this estimate.
	    return size * 8 / (1000.0 * bitrate);
	}
	public static void writeMapFile(HashMap<String,Double> map) throws Exception
	{
		//turn the hashmap into a JS object literal
	    String toWrite = "var voiceLineLengths = {\n";
	    // HashMap order is unspecified, so entries appear in no particular order.
	    for(String key : map.keySet())
	    {
	    	//writes each map entry into string formatted like so:
	    	//"vinson_id_apc_cover_2.flac" : xx,
	    	//map key value is key = "vinson_id_apc_cover_2.flac", value = xx
	    	toWrite += "\"" + key + "\" : " + map.get(key) + ",\n";
	    }
	    //drop the trailing comma after the last entry
	    if(!map.isEmpty()) toWrite = toWrite.substring(0, toWrite.lastIndexOf(','));
	    toWrite += "\n};"; //capstone
	    //write the string into LineAdder.cfg in the chosen directory
	    JFileChooser chooser = new JFileChooser();
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    int returnVal = chooser.showOpenDialog(chooser);
		// If the dialog is cancelled, nothing is written.
		if(returnVal == JFileChooser.APPROVE_OPTION) {
		    File cfgFile = new File(chooser.getSelectedFile(), "LineAdder.cfg");
		    if(!cfgFile.exists())
		    {
		    	cfgFile.createNewFile();
		    }
		    // Any existing content of LineAdder.cfg is replaced.
		    FileWriter cfgWriter = new FileWriter(cfgFile);
		    System.out.println(toWrite); 
		    cfgWriter.write(toWrite);
		    cfgWriter.close();
		}
	}
	public static void main(String[] args) throws Exception
	{
	    HashMap<String,Double> map = new HashMap<String,Double>();
	    JFileChooser chooser = new JFileChooser();
	    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
	    int returnVal = chooser.showOpenDialog(chooser);
		if(returnVal == JFileChooser.APPROVE_OPTION) { //open
		   //for each folder (english, vo, etc) in the target directory
		   for(File enVoFolder : chooser.getSelectedFile().listFiles(File::isDirectory))
		   {
			  //for each sound asset for the current folder
			  for(File file : enVoFolder.listFiles())
			  {
				  if(file.toString().contains(".flac"))
				  {
					  // Files that fail to read get no entry, and a file name repeated in another
					  // folder overwrites the earlier value.
					  try
					  {
					      //if duration was able to be taken from the file,
						  //feed it in the map
					      //key = file name
						  //value = length in seconds
						  map.put(file.getName(), getDuration(file));
					  }
					  catch(Exception e){}
				  }
			  }
		   }
		   writeMapFile(map); //copy map to string and write to file
		}
	}
}
