package de.jallefen.object.modem;

import de.jallefen.io.lineio.LineIO;
import de.jallefen.io.lineio.LineInput;
import de.jallefen.io.lineio.LineInputHandler;

import java.io.IOException;
import java.util.LinkedList;

/**
 * Represents a GSM modem that can be used through a given input and output
 * stream. Unsolicited result codes from it are handled by an internal thread,
 * while all commands and data to it are issued by the caller of its methods.
 */
public class GSMModem {

    /**
     * Result of {@link #compareNumbers(String, String)} indicating no match in
     * the numbers, or at least one of them is too short.
     */
    static public final int NUMBER_NO_MATCH = 0;

    /**
     * Result of {@link #compareNumbers(String, String)} indicating first match
     * in the numbers.
     */
    static public final int NUMBER_FIRST_MATCH = 1;

    /**
     * Result of {@link #compareNumbers(String, String)} indicating second match
     * in the numbers.
     */
    static public final int NUMBER_SECOND_MATCH = 2;

    /**
     * Result of {@link #compareNumbers(String, String)} indicating exact match
     * in the numbers.
     */
    static public final int NUMBER_EXACT_MATCH = 3;

    /**
     * The minimum length of numbers to match in {@link #compareNumbers(String, String)}
     */
    static public final int NUMBER_MINIMUM_LENGTH = 6;

    /**
     * Compares the given telephone numbers and returns
     * {@link #NUMBER_EXACT_MATCH} if the numbers are identical,
     * {@link #NUMBER_FIRST_MATCH} if the first number is contained at the end
     * of the second number, {@link #NUMBER_SECOND_MATCH} if the second number
     * is contained at the end of the first number, or
     * {@link #NUMBER_NO_MATCH} otherwise. NUMBER_NO_MATCH (0) is also
     * returned if the numbers differ and one of them has a length less than
     * {@link #NUMBER_MINIMUM_LENGTH}.
     * 
     * @param n1 The first number
     * @param n2 The second number
     * @return See above
     */
    static public int compareNumbers(String n1, String n2) {
        // A null argument throws here. Both numbers are always measured, even when the equality
        // check below returns first.
        int n1l = n1.length();
        int n2l = n2.length();

        // Identical numbers match before the length check, so a short number such as "112" still
        // returns NUMBER_EXACT_MATCH (3).
        if (n1.equals(n2)) return 3;
        // Suffix matching needs both numbers to be at least 6 characters. Shorter numbers that
        // differ never match.
        if (n1l < NUMBER_MINIMUM_LENGTH || n2l < NUMBER_MINIMUM_LENGTH) return 0;

        // For equal lengths the else branch searches from index 0. Since the strings already
        // differ, it can only return 0.
        if (n1l < n2l) {
            // Starting the search at n2l - n1l allows only a match that ends at the end of n2. For
            // example, n1 "5551234" (7) and n2 "+495551234" (10) search from index 3, find it
            // there, and return 1.
            if (n2.indexOf(n1, n2l - n1l) != -1) return 1;
        } else
            if (n1.indexOf(n2, n1l - n2l) != -1) return 2;

        return 0;
    }

    /**
     * The SIM inserted and ready
     */
    static public final int SIM_OK = 0;

    /**
     * The SIM is absent
     */
    static public final int SIM_ABSENT = 1;

    /**
     * The SIM is waiting for PIN
     */
    static public final int SIM_PIN = 2;

    /**
     * DBM value that indicates unknown
     */
    static public final int SIGNAL_UNKNOWN = -1000;

    /**
     * Index of network not registered
     */
    static public final int NETWORK_UNREGISTERED = 0;

    /**
     * Index of network registered at home
     */
    static public final int NETWORK_REGISTERED = 1;

    /**
     * Index of network searching for network
     */
    static public final int NETWORK_SEARCHING = 2;

    /**
     * Index of network registration denied
     */
    static public final int NETWORK_REGISTRATION_DENIED = 3;

    /**
     * Index of network status unknown
     */
    static public final int NETWORK_UNKNOWN = 4;

    /**
     * Index of network registered to roaming network
     */
    static public final int NETWORK_ROAMING = 5;

    static public final int SMS_NONE = -1;
    static public final int SMS_UNREAD = 0;
    static public final int SMS_READ = 1;
    static public final int SMS_UNSENT = 2;
    static public final int SMS_SENT = 3;
    static public final int SMS_ALL = 4;

    /**
     * SMS_NONE and SMS_ALL are not single message states, so they map to "UNKNOWN" like any other
     * value.
     */
    static public String SMSStatus(int status) {
        switch (status) {
            case SMS_UNREAD: return "UNREAD";
            case SMS_READ: return "READ";
            case SMS_UNSENT: return "UNSENT";
            case SMS_SENT: return "SENT";
            default: return "UNKNOWN";
        }
    }

    /**
     * CALL_READY is the empty bit set. The other values are single bits that are combined with
     * CALL_VOICE or CALL_DATA.
     */
    static public final int CALL_READY = 0;
    static public final int CALL_VOICE = 1;
    static public final int CALL_DATA = 2;
    static public final int CALL_RING = 4;
    static public final int CALL_DIAL = 8;
    static public final int CALL_CONNECT = 16;

    /**
     * CALL_DIAL | CALL_VOICE is 8 | 1 = 9. A connected data call is 16 | 2 = 18.
     */
    static public final int CALL_DIAL_VOICE = CALL_DIAL | CALL_VOICE;
    static public final int CALL_DIAL_DATA = CALL_DIAL | CALL_DATA;
    static public final int CALL_RING_VOICE = CALL_RING | CALL_VOICE;
    static public final int CALL_RING_DATA = CALL_RING | CALL_DATA;
    static public final int CALL_VOICE_CONNECT = CALL_CONNECT | CALL_VOICE;
    static public final int CALL_DATA_CONNECT = CALL_CONNECT | CALL_DATA;

    private final LineIO lineIO;

    private final LineInputHandler lineInputHandler;

    private GSMModemHandler modemHandler;

    private int modemType;

    /**
     * Pending commands
     */
    private LinkedList<Command> pendingCommands;

    private final Object commandsLock;

    /**
     * The command that is currently running
     */
    private Command currentCommand;

    /**
     * Queue of pending dial and answer commands, which can be cancelled by
     * {@link #cancelDial()}.
     */
    private final LinkedList<CallCommand> pendingCalls;

    private final Object callsLock;

    private int callStatus;

    /**
     * Unsolicited result code handlers
     */
    private final URC[] URCs;

    private final ThreadURCs threadURCs;

    private final Object URCLock;

    /**
     * Creates a GSM modem with the given line input/output. This will attempt
     * to initialize the modem. When this method returns, the modem is ready for use.
     * 
     * @param lineIO
     * @throws GSMException
     */
    public GSMModem(LineIO lineIO) throws GSMException {
        {
            // The URC handlers must exist before the URC thread starts, because the thread reads
            // URCs without further locking.
            URC[] URCList = {
                    new SMSURC(this),
                    new RingURC(this),
                    new CallEndURC(this),
                    new NetworkURC(this)
            };
            URCs = URCList;
        }
        URCLock = new Object();
        threadURCs = new ThreadURCs();
        // The thread starts before initialize(), so unsolicited lines arriving during
        // initialization already have somewhere to go.
        threadURCs.start();

        pendingCommands = new LinkedList<Command>();
        commandsLock = new Object();
        currentCommand = null;

        pendingCalls = new LinkedList<CallCommand>();
        callsLock = new Object();

        // The line delimiter is set before the handler is installed, so the first lines are split
        // as commands expect.
        lineIO.setDelimiter(LineIO.DEFAULT_DELIMITER);
        this.lineIO = lineIO;
        lineInputHandler = new LineInputHandler() {
            public void lineInputReceived(LineInput line) {
                handleLineInput(line);
            }
        };
        lineIO.setHandler(lineInputHandler);
        try {
            // Initialization goes through the normal command queue. This constructor returns only
            // after it has finished or failed.
            modemType = initialize();
        } catch (GSMException e) {
            // On failure the input is detached and the URC thread is stopped, so a modem that was
            // never returned leaves no running thread behind.
            lineIO.setHandler(null);
            threadURCs.goOn = false;
            synchronized (URCLock) {
                URCLock.notify();
            }
            throw e;
        }
    }

    /**
     * Gets the type of the modem, or -1 if it was not recognized.
     * 
     * @return The modem type
     */
    public int getModemType() {
        return modemType;
    }

    public String getModemName() {
        // Only types 0 to 11 are passed to FALModems. The unrecognized type -1 and any other value
        // give "Unknown".
        if (modemType >= 0 && modemType < 12) {
            return FALModems.modemName(modemType);
        }
        return "Unknown";
    }

    /**
     * Closes the modem.
     * 
     * @throws IOException
     */
    public void close() throws IOException {
        synchronized (commandsLock) {
            LinkedList<Command> queued = pendingCommands;
            // A null pendingCommands marks the modem as closed. queueAndWait and checkCPAS test
            // for this and issue nothing afterwards.
            pendingCommands = null;
            // the queued commands are not issued: wake their callers
            if (queued != null) {
                // Each waiter is notified under its own monitor. It then sees the null queue and
                // fails with "modem closed" instead of waiting forever.
                for (Command command : queued) {
                    synchronized (command) {
                        command.notify();
                    }
                }
            }
        }
        // The URC thread is stopped after the command waiters are released, and the line I/O is
        // closed last.
        threadURCs.goOn = false;
        synchronized (URCLock) {
            URCLock.notify();
        }
        lineIO.close();
    }

    /**
     * Sets the modem event handler
     * 
     * @param handler
     */
    public void setHandler(GSMModemHandler handler) {
        modemHandler = handler;
    }

    /**
     * Gets the current modem event handler.
     * 
     * @return The current event handler.
     */
    public GSMModemHandler getHandler() {
        return modemHandler;
    }

    /**
     * This runs for every input line while the command handler is installed.
     */
    private void handleLineInput(LineInput line) {
        boolean check;
        final String l = line.toString();

        synchronized (commandsLock) {
            if (currentCommand == null) {
                check = true;
            } else {
                synchronized (currentCommand) {
                    // The running command sees each line first. A line it consumes, or any line
                    // while it is reading raw input, never reaches the URC handlers.
                    check = !(currentCommand.useLine(l) ||
                            currentCommand.usingInput());
                    if (currentCommand.commandReady()) {
                        // The command's monitor is notified once it reports ready, under the same
                        // lock the waiter uses, so the wakeup cannot be lost.
                        currentCommand.notify();
                    }
                }
            }
        }

        // Lines are queued outside commandsLock, and the URC handlers run on their own thread. A
        // handler that issues a command therefore does not block the input thread that must
        // deliver that command's response.
        if (check) threadURCs.add(l);
    }

    private class ThreadURCs extends Thread {
        private final LinkedList<String> lines;
        public boolean goOn = true;

        public ThreadURCs() {
            super();
            lines = new LinkedList<String>();
        }

        public void add(String line) {
            synchronized (URCLock) {
                lines.add(line);
                URCLock.notify();
            }
        }

        @Override
        public void run() {
            // Once goOn is cleared, the loop exits on its next check. Any lines still queued are
            // dropped.
            while (goOn) {
                String line;
                synchronized (URCLock) {
                    if (lines.size() > 0) {
                        line = lines.removeFirst();
                    } else {
                        line = null;
                        try {
                            // The thread sleeps only while the queue is empty. add() and shutdown
                            // both notify URCLock. An interrupt just re-runs the loop.
                            URCLock.wait();
                        } catch (InterruptedException e) {}
                    }
                }
                // Handlers run outside URCLock, so add() never waits for a slow handler. Every
                // line is offered to every URC in array order.
                if (line != null) {
                    for (int i = 0; i < URCs.length; i++) {
                        URCs[i].check(line);
                    }
                }
            }
        }
    }

    /**
     * Writes a block of data to the GSM modem
     * 
     * @param line
     * @throws IOException
     */
    void write(byte[] line) throws IOException {
        lineIO.write(line);
    }

    /**
     * Prints a line of text to the GSM modem
     * 
     * @param line
     * @throws IOException
     */
    void print(String line) throws IOException {
        lineIO.print(line);
    }

    void setLineIODelimiter(byte[] d) {
        lineIO.setDelimiter(d);
    }

    /**
     * A null delimiter hands the raw input to the data handler instead of splitting it into lines.
     */
    void setDataInputHandler(LineInputHandler h) {
        lineIO.setHandler(h);
        lineIO.setDelimiter(null);
    }

    /**
     * This reverts setDataInputHandler: command and URC line handling resume with the default
     * delimiter.
     */
    void restoreInputHandler() {
        lineIO.setHandler(lineInputHandler);
        lineIO.setDelimiter(LineIO.DEFAULT_DELIMITER);
    }

    /**
     * Issues a Command to the modem, and returns when the Command completes
     * 
     * @param command
     */
    private void queueAndWait(Command command) {
        synchronized (commandsLock) {
            // After close() nothing is queued and the method returns without issuing the command.
            if (pendingCommands == null) return;
            // An idle modem runs the command at once. Otherwise commands run in the order they
            // were queued.
            if (currentCommand == null) {
                currentCommand = command;
            } else {
                pendingCommands.addLast(command);
            }
        }
        synchronized (command) {
            // The waiter checks and waits while holding the command's monitor. The hand-over
            // notifies under the same monitor, so a wakeup between the check and wait() cannot be
            // lost.
            while (currentCommand != command) {
                if (pendingCommands == null) {
                    // The failure is recorded in the command, so the caller's checkException()
                    // reports the closed modem.
                    command.fail(new GSMException("modem closed"));
                    return;
                }
                try {
                    command.wait();
                } catch (InterruptedException e) {}
            }
        }
        command.issue();
        command.doWait();
        // After completion the next queued command is made current and woken. Without this step
        // the remaining waiters would never run.
        synchronized (commandsLock) {
            if (pendingCommands == null || pendingCommands.size() == 0) {
                currentCommand = null;
            } else {
                currentCommand = pendingCommands.removeFirst();
                synchronized (currentCommand) {
                    currentCommand.notify();
                }
            }
        }
    }

    private int initialize() throws GSMException {
        InitializeCommand command = new InitializeCommand(this);
        queueAndWait(command);
        command.checkException();
        return command.modemType();
    }

    /**
     * Gets the current status of the SIM.
     * 
     * @return SIM status referencing one of the SIM_XXX constants
     * @throws GSMException
     */
    public int sim() throws GSMException {
        return sim(null);
    }

    /**
     * Gets the current status of the SIM, trying to authenticate the given PIN
     * number if the SIM is waiting for authentication.
     * 
     * @param pin If given, try to authenticate this PIN number with the SIM.
     * @return SIM status referencing one of the SIM_XXX constants
     * @throws GSMException
     */
    public int sim(String pin) throws GSMException {
        SimCommand command;
        // Without a PIN the SIM status is only queried.
        if (pin == null) {
            command = new SimCommand(this);
        } else {
            command = new SimCommand(this, pin);
        }
        queueAndWait(command);
        command.checkException();
        return command.simStatus();
    }

    /**
     * Gets the current signal level of the mobile device
     * 
     * @return Current signal level of the mobile device as dBm
     * @throws GSMException
     */
    public int getSignalLevel() throws GSMException {
        SignalCommand command = new SignalCommand(this);
        queueAndWait(command);
        command.checkException();
        return command.dbm();
    }

    /**
     * Gets the network registration status.
     * 
     * @return Network status referencing one of the NETWORK_XXX constants
     * @throws GSMException
     */
    public int getNetworkStatus() throws GSMException {
        NetworkCommand command = new NetworkCommand(this);
        queueAndWait(command);
        command.checkException();
        return command.stat();
    }

    /**
     * Gets the operator
     * 
     * @return The current network operator
     * @throws GSMException
     */
    public String getOperatorName() throws GSMException {
        OperatorCommand command = new OperatorCommand(this);
        queueAndWait(command);
        command.checkException();
        return command.op();
    }

    boolean phonebookPropertiesRead = false;
    int phonebookMin;
    int phonebookMax;
    int phonebookNumberLength;
    int phonebookTextLength;

    void setPhonebookParameters(int min, int max, int numberLength,
            int textLength) {
        phonebookMin = min;
        phonebookMax = max;
        phonebookNumberLength = numberLength;
        phonebookTextLength = textLength;
        phonebookPropertiesRead = true;
    }

    private void getPhonebookProperties() throws GSMException {
        PhonebookCommand command = new PhonebookCommand(this);
        command.getPhonebookProperties();
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Gets the index of the first (lowest) phonebook entry.
     * 
     * @return The lowest phonebook index
     */
    public int getPhonebookMinimumIndex() throws GSMException {
        // The properties are read from the modem once. setPhonebookParameters sets the flag last,
        // so a failed read throws here and does not cache zeros.
        if (!phonebookPropertiesRead) {
            getPhonebookProperties();
        }
        return phonebookMin;
    }

    /**
     * Gets the index of the last (highest) phonebook entry.
     * 
     * @return The highest phonebook index
     */
    public int getPhonebookMaximumIndex() throws GSMException {
        if (!phonebookPropertiesRead) {
            getPhonebookProperties();
        }
        return phonebookMax;
    }

    /**
     * Gets the maximum number entry length
     * 
     * @return The maximum number length
     */
    public int getPhonebookNumberLength() throws GSMException {
        if (!phonebookPropertiesRead) {
            getPhonebookProperties();
        }
        return phonebookNumberLength;
    }

    /**
     * Gets the maximum text entry length
     * 
     * @return The maximum text length
     */
    public int getPhonebookTextLength() throws GSMException {
        if (!phonebookPropertiesRead) {
            getPhonebookProperties();
        }
        return phonebookTextLength;
    }

    /**
     * Gets a single phonebook entry
     * 
     * @param index Index of entry to get, must be between
     *            getPhonebookMinimumIndex() and getPhonebookMaximumIndex()
     *            inclusive
     * @return The phonebook entry or null if the entry is not available
     * @throws GSMException
     */
    public PhonebookEntry getPhonebookEntry(int index) throws GSMException {
        PhonebookEntry[] list = getPhonebookList(index, index);
        // An unavailable or empty entry yields an empty list, which is returned as null.
        if (list.length == 0) return null;
        return list[0];
    }

    /**
     * Gets a range of phonebook entries with the given indices. Invalid or
     * empty entries are not returned.
     * 
     * @param first The index of the first entry to get, must be between
     *            getPhonebookMinimumIndex() and getPhonebookMaximumIndex()
     *            inclusive, and first must be less or equal last
     * @param last The index of the last entry to get, must be between
     *            getPhonebookMinimumIndex() and getPhonebookMaximumIndex()
     *            inclusive, and last must be greater or equal first
     * @return The entries returned
     * @throws GSMException
     */
    public PhonebookEntry[] getPhonebookList(int first, int last) throws GSMException {
        PhonebookCommand command = new PhonebookCommand(this);
        command.getPhonebookList(first, last);
        queueAndWait(command);
        command.checkException();
        return command.list();
    }

    /**
     * Writes an entry to the phonebook.
     * 
     * @param index
     * @param number
     * @param text
     * @throws GSMException
     */
    public void writePhonebookEntry(int index, String number, String text)
            throws GSMException {
        PhonebookCommand command = new PhonebookCommand(this);
        command.phonebookWrite(index, number, text);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Erases an entry from the phonebook
     * 
     * @param index
     * @throws GSMException
     */
    public void erasePhonebookEntry(int index) throws GSMException {
        PhonebookCommand command = new PhonebookCommand(this);
        command.phonebookErase(index);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Sets the SMS Service Center address
     * 
     * @param number Service Center address
     * @throws GSMException
     */
    public void setSMSServiceCenter(String number) throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.setSMSServiceCenter(number);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Gets the SMS Service Center address
     * 
     * @return Service Center address
     * @throws GSMException
     */
    public String getSMSServiceCenter() throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.getSMSServiceCenter();
        queueAndWait(command);
        command.checkException();
        return command.number();
    }

    /**
     * Gets the message with the given index
     * 
     * @param index
     * @return The message with the given index
     * @throws GSMException
     */
    public SMSMessage getSMSMessage(int index) throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.getSMSMessage(index);
        queueAndWait(command);
        command.checkException();
        return command.message();
    }

    /**
     * Gets a list of messages with the given status. SMS_NONE gives an empty
     * list.
     */
    public SMSMessage[] getSMSList(int store) throws GSMException {
        // SMS_NONE returns an empty array without issuing a command.
        if (store == SMS_NONE) return new SMSMessage[0];
        SMSCommand command = new SMSCommand(this);
        command.getSMSList(store);
        queueAndWait(command);
        command.checkException();
        return command.list();
    }

    public SMSMessage[] getSMSList() throws GSMException {
        return getSMSList(SMS_ALL);
    }

    /**
     * Stores a message to the storage
     * 
     * @param store The message status
     * @param number
     * @param data
     * @return Index of new message
     * @throws GSMException
     */
    public int storeSMSMessage(int store, String number, String data)
            throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.SMSStore(store, number, data);
        queueAndWait(command);
        command.checkException();
        return command.index();
    }

    /**
     * Deletes a message from the storage
     * 
     * @param index
     * @throws GSMException
     */
    public void eraseSMSMessage(int index) throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.SMSErase(index);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Sends a message with given index in storage
     * 
     * @param index
     * @throws GSMException
     */
    public void sendSMSMessage(int index) throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.SMSSend(index);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Immediately sends an SMS with the given telephone number and data
     * 
     * @param number
     * @param data
     * @throws GSMException
     */
    public void sendSMSMessage(String number, String data) throws GSMException {
        SMSCommand command = new SMSCommand(this);
        command.SMSSend(number, data);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Dials a voice call and waits for the operation to complete.
     * 
     * @param number
     * @return Whether the call was connected
     * @throws GSMException
     */
    public boolean voiceCall(String number) throws GSMException {
        CallCommand command = new CallCommand(this);
        command.voiceCall(number);
        // The call is registered before it is queued, so cancelDial() can reach it while it waits
        // behind other commands or is dialing.
        synchronized (callsLock) {
            pendingCalls.addLast(command);
        }
        queueAndWait(command);
        synchronized (callsLock) {
            // The call is removed only if it is still at the head, because cancelDial() may
            // already have taken it out.
            if (pendingCalls.size() != 0 && pendingCalls.getFirst() == command)
                pendingCalls.removeFirst();
        }
        if (command.exception() != null) {
            // A failed voice call resets the call status to CALL_READY before the exception is
            // rethrown.
            setCallStatus(CALL_READY);
            throw command.exception();
        }
        return command.connected();
    }

    /**
     * Dials a data call and waits for the operation to complete.
     * 
     * @param number
     * @return The connection for data
     * @throws GSMException
     */
    public LineIO dataCall(String number) throws GSMException {
        CallCommand command = new CallCommand(this);
        command.dataCall(number);
        synchronized (callsLock) {
            pendingCalls.addLast(command);
        }
        queueAndWait(command);
        synchronized (callsLock) {
            if (pendingCalls.size() != 0 && pendingCalls.getFirst() == command)
                pendingCalls.removeFirst();
        }
        command.checkException();
        return command.lineIO();
    }

    /**
     * Answers incoming call, returns a connection for data if successfully
     * answered.
     * 
     * @throws GSMException
     */
    public LineIO answerCall() throws GSMException {
        CallCommand command = new CallCommand(this);
        command.answerCall();
        synchronized (callsLock) {
            pendingCalls.addLast(command);
        }
        queueAndWait(command);
        synchronized (callsLock) {
            if (pendingCalls.size() != 0 && pendingCalls.getFirst() == command)
                pendingCalls.removeFirst();
        }
        command.checkException();
        return command.lineIO();
    }

    /**
     * Cancels pending dials and hangs up the ongoing call
     * 
     * @throws GSMException
     */
    public void hangUp() throws GSMException {
        // Pending dials and answers are cancelled first, because the hang-up command would
        // otherwise be queued behind them.
        cancelDial();

        CallCommand command = new CallCommand(this);
        command.hangUp();
        queueAndWait(command);
        command.checkException();
    }

    /**
     * Cancels all pending dial and answer commands
     * 
     * @throws GSMException
     */
    public void cancelDial() throws GSMException {
        synchronized (callsLock) {
            // The whole list is emptied under callsLock, and each command is cancelled in the
            // order it was registered.
            while (pendingCalls.size() != 0) {
                CallCommand command = pendingCalls.removeFirst();
                command.cancel();
            }
        }
    }

    /**
     * Sends a DTMF sequence on an ongoing voice call
     * 
     * @throws GSMException
     */
    public void sendDTMF(String dtmf) throws GSMException {
        CallCommand command = new CallCommand(this);
        command.sendDTMF(dtmf);
        queueAndWait(command);
        command.checkException();
    }

    /**
     * An empty number is invalid. '+' is allowed only as the first character, while '*' and '#'
     * are allowed anywhere. For example, "+49*31#" passes and "49+1" fails. Character.isDigit also
     * accepts non-ASCII Unicode digits.
     */
    static public boolean isValidNumber(String number) {
        char[] chars = number.toCharArray();
        int count = chars.length;
        if (count == 0) return false;
        for (int i = 0; i < count; i++) {
            char c = chars[i];
            if (!Character.isDigit(c)) {
                if (i == 0 && c == '+') continue;
                if (c == '*') continue;
                if (c == '#') continue;
                return false;
            }
        }
        return true;
    }

    /**
     * This never queues or waits. It returns -1 when the modem is closed, when another command is
     * running, or when the status command fails.
     */
    int checkCPAS() {
        StatusCommand command;
        synchronized (commandsLock) {
            if (pendingCommands == null || currentCommand != null) return -1;
            command = new StatusCommand(this);
            currentCommand = command;
        }
        command.issue();
        command.doWait();
        synchronized (commandsLock) {
            if (pendingCommands == null || pendingCommands.size() == 0) {
                currentCommand = null;
            } else {
                // The hand-over to the next queued command is the same as in queueAndWait, so
                // waiting callers are not stranded.
                currentCommand = pendingCommands.removeFirst();
                synchronized (currentCommand) {
                    currentCommand.notify();
                }
            }
        }
        if (command.exception() != null) return -1;
        return command.pas();
    }

    void SMSReceived(int index) {
        // Without a handler, modem events are discarded.
        if (modemHandler != null) {
            modemHandler.SMSReceived(index);
        }
    }

    void voiceRing(String number) {
        if (modemHandler != null) {
            modemHandler.voiceRing(number);
        }
    }

    void dataRing(String number) {
        if (modemHandler != null) {
            modemHandler.dataRing(number);
        }
    }

    void voiceRingEnded() {
        if (modemHandler != null) {
            modemHandler.voiceRingEnded();
        }
    }

    void dataRingEnded() {
        if (modemHandler != null) {
            modemHandler.dataRingEnded();
        }
    }

    void voiceCallEnded() {
        if (modemHandler != null) {
            modemHandler.voiceCallEnded();
        }
    }

    void dataCallEnded() {
        if (modemHandler != null) {
            modemHandler.dataCallEnded();
        }
    }

    void networkRegistrationChanged(int stat) {
        if (modemHandler != null) {
            modemHandler.networkRegistrationChanged(stat);
        }
    }

    /**
     * Gets the current call status. The returned integer is a bitfield made
     * of the CALL_XXX constants: CALL_CONNECT if there is a connected call,
     * CALL_DIAL if dialing, CALL_RING if ringing, combined with CALL_VOICE or
     * CALL_DATA for the kind of call.
     * 
     * @return Current call status
     */
    public int getCallStatus() {
        // The status is a CALL_XXX bit field. For example, 9 means dialing a voice call and 0
        // means idle.
        return callStatus;
    }

    void setCallStatus(int status) {
        callStatus = status;
    }
}
