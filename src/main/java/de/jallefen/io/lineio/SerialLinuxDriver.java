/*
 * Drives a Linux serial port through native calls, using two background threads around one shared
 * port. The read thread takes the native lock and later releases it, so both calls run on that
 * thread. Between them, if the port opened, it loops on select and read and passes the bytes to
 * the owner. The write thread empties a queue that write() fills, and write() blocks until its own
 * entry is written or dropped. For the native select, read, write and drain calls, -2 means "pause
 * 10 ms and retry", and any other negative value stops that thread's loop.
 */
package de.jallefen.io.lineio;

import java.io.IOException;
import java.util.LinkedList;

class SerialLinuxDriver implements LineIOSerial.Driver
  {
  /**
   * Adds a stop handshake to a looping thread: other threads clear goOn to stop the loop, the loop
   * calls notifyStop when it ends, and waitStop lets a caller block until that happens.
   */
  private abstract class SelectThread extends Thread
    {
    boolean readNotWrite;
    boolean goOn;
    private boolean done;
    private final Object doneLock = new Object();
    
    SelectThread(boolean readNotWrite)
      {
      this.goOn = true;
      this.done = false;
      this.readNotWrite = readNotWrite;
      }
    
    /**
     * Retry pause after a native result of -2; an interrupt only cuts the pause short.
     */
    protected void sleep()
      {
      try {Thread.sleep(10L);} catch(InterruptedException ie) {}
      }
    
    protected void notifyStop()
      {
      synchronized(doneLock)
        {
        this.done = true;
        doneLock.notify();
        }
      }
    
    public void waitStop()
      {
      synchronized(doneLock)
        {
        // The loop covers a notify that arrives before the wait starts, and wakeups that come
        // before done is set.
        while(!done)
          {
          try {doneLock.wait();}
          catch(InterruptedException ie) {}
          }
        }
      }
    }
  
  /**
   * Runs three handshakes in fixed order (lock, next step, unlock), each with its own flag and
   * monitor, and the port-reading loop between the second and third.
   */
  private class ReadThread extends SelectThread
    {
    private boolean lockB;
    private final Object lockLock = new Object();
    /**
     * 0 means not yet decided; 1 means the port is open, so the read loop runs; -1 means the open
     * failed, so the thread goes straight to unlock.
     */
    private int nextStep;
    private final Object nextLock = new Object();
    private boolean unlockB;
    private final Object unlockLock = new Object();
    /**
     * Reused for every read; processInput is only ever given the first r bytes.
     */
    private final byte[] buffer;
    
    public ReadThread()
      {
      super(true);
      this.lockB = false;
      this.nextStep = 0;
      this.unlockB = false;
      this.buffer = new byte[4096];
      }
    
    public void run()
      {
      synchronized(lockLock)
        {
        while(!lockB)
          {
          try {lockLock.wait();}
          catch(InterruptedException ie) {}
          }
        // lockB was true only as a request signal; here it is overwritten with the native result,
        // which lock() reads back after this notify.
        lockB = SerialLinuxDriver.this.lock();
        lockLock.notify();
        }
      // no lock, no port: init() gives up without a next step
      if(!lockB)
        return;
      synchronized(nextLock)
        {
        while(nextStep == 0)
          {
          try {nextLock.wait();}
          catch(InterruptedException ie) {}
          }
        }
      // With -1 both the read loop and notifyStop are skipped, so waitStop must not be called on
      // this path.
      if(nextStep == 1)
        {
        while(goOn)
          {
          int s = portSelect(true);
          // A select result of 0 means nothing is ready, so the loop simply checks goOn again.
          if(s == -2)
            sleep();
          else if(s < 0)
            goOn = false;
          else if(s > 0)
            {
            int r = portRead(buffer);
            if(r == -2)
              sleep();
            else if(r < 0)
              goOn = false;
            else
              owner.processInput(buffer, 0, r);
            }
          }
        notifyStop();
        }
      // The native lock stays held until waitUnlock is called, either from close or after a failed
      // open.
      synchronized(unlockLock)
        {
        while(!unlockB)
          {
          try {unlockLock.wait();}
          catch(InterruptedException ie) {}
          }
        SerialLinuxDriver.this.unlock();
        unlockLock.notify();
        }
      }
    
    /**
     * Caller side of the first handshake: notify wakes run, wait releases lockLock so run can take
     * the native lock, and the result comes back in lockB.
     */
    public boolean lock()
      {
      synchronized(lockLock)
        {
        lockB = true;
        lockLock.notify();
        try {lockLock.wait();}
        catch(InterruptedException ie) {}
        return lockB;
        }
      }
    
    public void waitUnlock()
      {
      synchronized(nextLock)
        {
        // Only a still-undecided step becomes -1, so a port that was marked open keeps step 1.
        if(nextStep == 0)
          {
          nextStep = -1;
          nextLock.notify();
          }
        }
      synchronized(unlockLock)
        {
        unlockB = true;
        unlockLock.notify();
        try {unlockLock.wait();}
        catch(InterruptedException ie) {}
        }
      }
    
    public void setPortOpen()
      {
      synchronized(nextLock)
        {
        nextStep = 1;
        nextLock.notify();
        }
      }
    }
  
  private class WriteThread extends SelectThread
    {
    /**
     * Parallel queues guarded by this thread's monitor: the same index in both belongs to one
     * write() call.
     */
    private final LinkedList<byte[]> bufferQueue =
      new LinkedList<byte[]>();
    private final LinkedList<Runnable> readyQueue =
      new LinkedList<Runnable>();
    
    public WriteThread()
      {
      super(false);
      }
    
    /**
     * Returns 1 once the port is writable, and 0 once goOn is cleared by close or by a failed
     * select.
     */
    private int sel()
      {
      while(goOn)
        {
        int s = portSelect(false);
        if(s == -2)
          sleep();
        else if(s < 0)
          goOn = false;
        else if(s > 0)
          return 1;
        }
      return 0;
      }
    
    public void run()
      {
      while(goOn)
        {
        int s = sel();
        if(goOn && s > 0)
          {
          get();
          // get() returns once the queue has data or goOn is false, so goOn is checked again here.
          if(goOn)
            {
            byte[] bytes;
            synchronized(this)
              {
              // The head is only read here; it is removed after a full write and drain, so a
              // partial write keeps its place in the queue.
              bytes = bufferQueue.getFirst();
              }
            int w = portWrite(bytes);
            if(w == -2)
              sleep();
            else if(w < 0)
              goOn = false;
            else if(w == bytes.length)
              {
              // Drain is repeated while it returns -2; any other result, including an error, lets
              // the buffer be treated as finished.
              int d;
              while(goOn)
                {
                d = portDrain();
                if(d != -2)
                  break;
                else
                  sleep();
                }
              Runnable ready;
              synchronized(this)
                {
                bufferQueue.removeFirst();
                ready = readyQueue.removeFirst();
                }
              // Run outside the monitor; it wakes the blocked write() call.
              ready.run();
              }
            else
              {
              synchronized(this)
                {
                // For example, 10 bytes with w = 4 leaves a 6-byte array starting at byte 4, which
                // is written on the next pass.
                byte[] newArr = new byte[bytes.length - w];
                System.arraycopy(bytes, w, newArr, 0, newArr.length);
                bufferQueue.set(0, newArr);
                }
              }
            }
          }
        }
      // writes that are left or come later are not written: release their callers
      synchronized(this)
        {
        // Releases every writer still waiting; each then finds goOn false and throws.
        for(Runnable ready : readyQueue)
          ready.run();
        bufferQueue.clear();
        readyQueue.clear();
        }
      notifyStop();
      }
    
    public void waitStop()
      {
      synchronized(this)
        {
        // Wakes get() if it is waiting on an empty queue, so the loop sees goOn cleared and exits.
        notify();
        }
      super.waitStop();
      }
    
    public synchronized void append(byte[] bytes, Runnable ready)
      {
      // Once the thread has stopped, nothing is queued and the caller is released at once.
      if(!goOn)
        {
        ready.run();
        return;
        }
      bufferQueue.add(bytes);
      readyQueue.add(ready);
      notify();
      }
    
    private synchronized void get()
      {
      while(goOn && bufferQueue.size() == 0)
        {
        try {wait();}
        catch(InterruptedException ie) {}
        }
      }
    }
  
  // native methods
  
  // port stuff
  private native static String[] portGetNames();
  private native int portOpen();
  private native int portClose();
  private native int portSelect(boolean readNotWrite);
  private native int portDrain();
  private native int portRead(byte[] bytes);
  private native int portWrite(byte[] bytes);
  // get serial port params
  private native int portGetBaudRate();
  private native int portGetDataBits();
  private native int portGetStopBits();
  private native int portGetParity();
  private native int portGetFlowControlMode();
  // set serial port params
  private native int portSetParams(int baudRate, int dataBits, int stopBits,
    int parity);
  private native int portSetFlowControlMode(int flowControlMode);
  
  // lock stuff
  private native boolean lock();
  private native void unlock();
  
  // instance stuff
  
  private LineIOSerial owner;
  private String portName;
  private int fileDescriptor;
  private ReadThread readThread;
  private WriteThread writeThread;
  
  // constructor
  
  SerialLinuxDriver()
    {
    }
  
  // implements LineIOSerial.Driver
  
  // initialisation
  public void init(LineIOSerial owner, String portName)
    throws PortOpenFailedException
    {
    this.owner = owner;
    this.portName = portName;
    this.readThread = new ReadThread();
    readThread.start();
    // The read thread is started before the lock is requested; if the lock fails, that thread
    // returns on its own.
    if(!readThread.lock())
      throw new PortOpenFailedException();
    fileDescriptor = portOpen();
    if(fileDescriptor < 0)
      {
      // Sets the step to -1 and waits for the read thread to release the lock before the exception
      // is thrown.
      readThread.waitUnlock();
      throw new PortOpenFailedException();
      }
    // Reading starts only now, and the writer thread exists only after a successful open.
    readThread.setPortOpen();
    writeThread = new WriteThread();
    writeThread.start();
    }
  
  // get port name (platform-specific)
  public String getPortName()
    {
    return portName;
    }
  
  // write data
  public void write(byte[] line)
    throws IOException
    {
    // Local monitor and flag; the ready callback sets the flag on the writer thread.
    class Flag {boolean b = false;};
    final Flag flag = new Flag();
    Runnable ready = new Runnable()
      {
      public void run()
        {
        synchronized(flag)
          {
          flag.b = true;
          flag.notify();
          }
        }
      };
    writeThread.append(line, ready);
    synchronized(flag)
      {
      while(flag.b == false)
        {
        try {flag.wait();}
        catch(InterruptedException ie) {}
        }
      }
    // If the writer has stopped by the time the caller wakes, the line may not have been fully
    // sent, so the write is reported as failed.
    if(!writeThread.goOn)
      throw new IOException("port write failed");
    }
  
  // get available serial ports
  public static String[] getSerialPorts()
    {
    return portGetNames();
    }
  
  // get serial port params
  public int getBaudRate()
    {
    return portGetBaudRate();
    }
  
  public int getDataBits()
    {
    return portGetDataBits();
    }
  
  public int getStopBits()
    {
    return portGetStopBits();
    }
  
  public int getParity()
    {
    return portGetParity();
    }
  
  public int getFlowControlMode()
    {
    return portGetFlowControlMode();
    }
  
  // set serial port params
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits,
    int parity) throws PortOperationFailedException
    {
    // A negative native result means the port rejected the settings.
    if(portSetParams(baudRate, dataBits, stopBits, parity) < 0)
      throw new PortOperationFailedException();
    }
  
  public void setFlowControlMode(int flowControlMode)
    throws PortOperationFailedException
    {
    if(portSetFlowControlMode(flowControlMode) < 0)
      throw new PortOperationFailedException();
    }
  
  // close port
  public void close()
    throws IOException
    {
    // Clearing both flags ends the loops at their next check; the port is closed only after both
    // threads have stopped, and the lock is released last.
    readThread.goOn = false;
    writeThread.goOn = false;
    readThread.waitStop();
    writeThread.waitStop();
    if(portClose() < 0)
      System.err.println("portClose error");
    readThread.waitUnlock();
    }
  }
