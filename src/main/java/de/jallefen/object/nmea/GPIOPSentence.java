package de.jallefen.object.nmea;

public class GPIOPSentence extends NMEASentence {
	byte inputs;
	byte outputs;
	double adc1;
	double adc2;
	double batteryVoltage;

	public GPIOPSentence(String line, byte inputs, byte outputs, double adc1, double adc2, double batteryVoltage) {
		setLine(line);
		this.inputs = inputs;
		this.outputs = outputs;
		this.adc1 = adc1;
		this.adc2 = adc2;
		this.batteryVoltage = batteryVoltage;
	}

	/** @return the digital inputs, the first one in the highest bit */
	public byte getInputs() {
		return inputs;
	}

	/** @return the digital outputs, the first one in the highest bit */
	public byte getOutputs() {
		return outputs;
	}

	public double getAdc1() {
		return adc1;
	}

	public double getAdc2() {
		return adc2;
	}

	public double getBatteryVoltage() {
		return batteryVoltage;
	}
}
