/*
 * Converts double-byte text between GB and Big5 using a table file, whose default names are
 * relative to the working directory. Each public method opens its file and hands it to
 * ChangeEncode, which reads the table, rewrites the byte pairs and closes the file.
 */
package mybeans;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GB_BIG5 {
  private String GBToBIG5FileName= "GBToBIG5.txt";
  private String BIG5ToGBFileName = "BIG5ToGB.txt";
  public GB_BIG5() {
  }

  public String getGBToBIG5FileName() {
    return GBToBIG5FileName;
  }

  public void setGBToBIG5FileName(String GBToBIG5FileName) {
    this.GBToBIG5FileName = GBToBIG5FileName;
  }

  public void setBIG5ToGBFileName(String BIG5ToGBFileName) {
    this.BIG5ToGBFileName = BIG5ToGBFileName;
  }

  public String getBIG5ToGBFileName() {
    return BIG5ToGBFileName;
  }

  public String BIG5ToGB(String strSrc) throws IOException, FileNotFoundException {
    FileInputStream input = new FileInputStream(BIG5ToGBFileName);
    return ChangeEncode(input, strSrc);
  }
  public String GBToBIG5(String strSrc) throws IOException, FileNotFoundException{
    FileInputStream input = new FileInputStream(GBToBIG5FileName);
    return ChangeEncode(input, strSrc);
  }

  private String ChangeEncode(FileInputStream input, String strSrc) throws IOException{
    byte bsrc[] = strSrc.getBytes();
    byte buf[] = new byte[102400];
    int bb;
    int bHigh = 0;
    int bLow = 0;
    int nPos;
    String strResult = "";
    input.read(buf);
    for (int ii = 0; ii < bsrc.length; ii++) {
        if (bsrc[ii] < 0) {
            // Gives the unsigned value: byte -80 becomes 48 + 128 = 176.
            bb = (bsrc[ii] & 0x7f) + 128;
        }
        else {
            bb = bsrc[ii];
        }
        if (bb >= 128 && bHigh == 0) {
          bHigh = bb;
        }
        else {
          if (bb >= 128) {
            bLow = bb;
            // The pair 176, 161 gives 2 * (45056 + 161 - 41216) = 8002, so the pair is replaced by
            // table bytes 8002 and 8003; a first byte below 161 gives a negative index and an
            // empty result.
            nPos = 2*((bHigh<<8) + bLow - 41216);
            if (nPos < 0) {
              input.close();
              return "";
            }
            bsrc[ii - 1] = buf[nPos];
            bsrc[ii] = buf[nPos + 1];
          }
          // A high byte followed by a byte below 128 is left unchanged, and the pair state resets.
          bHigh = 0;
          bLow = 0;
        }
    }
    input.close();
    return new String(bsrc);
  }
}
