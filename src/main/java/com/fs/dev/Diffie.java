package com.fs.dev;

import java.io.File;
import java.io.Serializable;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.simple.JSONObject;

public class Diffie implements Serializable {
	public final static SecureRandom random = new SecureRandom();

	/**
	 * 100-1000 prime numbers.
	 */
	public static List<Integer> PRIME_NUMBERS = createPrimeNumbers(100, 1000);

	/**
	 * It takes a random number a, valued between 1 and n-1, and a number n to be checked for primality. If n is prime, the return value is always true. If n is composite, the return value will very likely be false. There is a slight chance that the return value is also true in case n is composite, the probability of which can be reduced to arbitrary extent by running the test multiple times with independently-chosen values of a.
	 */
	private static boolean miller_rabin_pass(BigInteger a, BigInteger n) {
		// Writes n-1 as 2^s * d with d odd: for n = 13, 12 = 2^2 * 3, so s = 2 and d = 3.
		BigInteger n_minus_one = n.subtract(BigInteger.ONE);
		BigInteger d = n_minus_one;
		int s = d.getLowestSetBit();
		d = d.shiftRight(s);
		BigInteger a_to_power = a.modPow(d, n);
		if (a_to_power.equals(BigInteger.ONE))
			return true;
		// Squares at most s-1 times, passing as soon as a value equals n-1.
		for (int i = 0; i < s - 1; i++) {
			if (a_to_power.equals(n_minus_one))
				return true;
			a_to_power = a_to_power.multiply(a_to_power).mod(n);
		}
		if (a_to_power.equals(n_minus_one))
			return true;
		return false;
	}

	/**
	 * Collect the prime numbers between min and max.
	 * 
	 * @param min Minimum number
	 * @param max Maximum number
	 * @return List<Integer>
	 */
	public static List<Integer> createPrimeNumbers(int min, int max) {
		// Both bounds are inclusive.
		return IntStream.rangeClosed(min, max).filter(x -> isPrime(x)).boxed().collect(Collectors.toList());
	}

	/**
	 * SHA-256 encoding
	 * 
	 * @param clearText Cleartext
	 * @return Base64 encoded string
	 */
	public static String encode(String clearText) throws Exception {
		Base64 b = new Base64();
		// A SHA-256 digest is 32 bytes, so the Base64 result is always 44 characters.
		return new String(b.encode(MessageDigest.getInstance("SHA-256").digest(clearText.getBytes(StandardCharsets.UTF_8))));
	}

	public static String fileSha256ToBase64(File file) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		MessageDigest digester = MessageDigest.getInstance("SHA-256");
		digester.update(data);

		Base64 b = new Base64();
		return b.encodeToString(digester.digest());
	}

	/**
	 * Pick a random prime number from the list.
	 */
	public static Integer getPrimeNumber() {
		return getPrimeNumber(PRIME_NUMBERS);
	}

	public static Integer getPrimeNumber(List<Integer> primenumbers) {
		return primenumbers.get(getRandomNumber(0, primenumbers.size() - 1));
	}

	/**
	 * Get random number.
	 * 
	 * @return [int] number between MIN and MAX
	 */
	public static int getRandomNumber(int min, int max) {
		// Both ends are inclusive: min 0 and max 3 gives 0, 1, 2 or 3.
		return (int) Math.floor((Math.random() * ((max - min) + 1)) + min);
	}

	/**
	 * Check Prime Number.
	 * 
	 * @param number Number
	 * @return true if prime
	 */
	public static boolean isPrime(int number) {
		for (int i = 2; i * i <= number; i++) {
			if (number % i == 0) {
				return false;
			}
		}
		return true;
	}

	public static void main(String[] args) {
		try {
			Diffie dh = new Diffie();

			// Command-line values override the set built by the constructor. The public key is
			// recomputed unless -pk is given.
			dh.setPrime(Arguments.getBigInteger(args, dh.getPrime(), new String[] {"-p", "-prime"}));
			dh.setGenerator(Arguments.getBigInteger(args, dh.getGenerator(), new String[] {"-g", "-generator"}));
			dh.setPublicKey(Arguments.getBigInteger(args, null, new String[] {"-pk", "-public"}));
			dh.setPrivateKey(Arguments.getBigInteger(args, dh.getPrivateKey(), new String[] {"-pv", "-private"}));
			dh.setOtherPublicKey(Arguments.getBigInteger(args, dh.getOtherPublicKey(), new String[] {"-ok", "-other"}));
			dh.setSharedKey(Arguments.getBigInteger(args, dh.getSharedKey(), new String[] {"-sk", "-shared"}));

			String text = Arguments.getString(args, null, new String[] {"-txt", "-text"});
			String action = Arguments.getString(args, "", new String[] {"-act", "-action"});

			if (dh.getPublicKey() == null) {
				dh.createPublicKey();
			}

			// A shared key results only when another public key is supplied. enc and dec need a
			// shared key.
			if (dh.getSharedKey() == null) {
				dh.createSharedKey();
			}

			dh.log();
			Console.out.println(dh.toJSONString());

			if (text != null) {
				if ("enc".equals(action)) {
					String res = dh.encrypt(text);
					Console.out.println("encrypt = [" + res + "]");
				} else if ("dec".equals(action)) {
					String res = dh.decrypt(text);
					Console.out.println("decrypt = [" + res + "]");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Miller Rabin algorithm is used to check whether a number is Prime or not.
	 * 
	 * Runs 20 rounds with random bases; rejects the candidate as soon as one round shows it is composite.
	 */
	public static boolean miller_rabin(BigInteger n) {
		if (n.compareTo(BigInteger.TWO) < 0) {
			return false;
		}
		// Each round draws a base with n's bit length and redraws it until 1 <= a < n. One failing
		// round rejects n.
		for (int repeat = 0; repeat < 20; repeat++) {
			BigInteger a;
			do {
				a = new BigInteger(n.bitLength(), random);
			} while (a.equals(BigInteger.ZERO) || a.compareTo(n) >= 0);

			if (!miller_rabin_pass(a, n)) {
				return false;
			}
		}
		return true;
	}

	private int bitLength = 2048;
	private int certainty = 20;

	private BigInteger privateKey;
	private BigInteger publicKey;
	private BigInteger prime;
	private BigInteger generator;
	private BigInteger sharedKey;
	private BigInteger otherPublicKey;

	Base64 G_Base64Decoder;

	Base64 G_Base64Encoder;

	/**
	 * The constructor already generates a full prime, generator and key set at the configured bit
	 * length.
	 */
	public Diffie() {
		init();
		generate();
	}

	private void init() {
		G_Base64Decoder = new Base64();
		G_Base64Encoder = new Base64();
	}

	protected SecretKeySpec getSecretKeySpec() throws Exception {
		// Both sides must hash the same decimal form of the shared key. SHA-256 gives 32 bytes, so
		// the key is AES-256.
		String aValue = getSharedKey().toString();

		byte[] key = aValue.getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-256");

		key = sha.digest(key);
		Console.out.println("key digest length=" + key.length);

		return new SecretKeySpec(key, 0, key.length, "AES");
	}

	protected SecretKeySpec getSecretKeySpec1() throws Exception {
		String aValue = getSharedKey().toString();

		byte[] key = aValue.getBytes("UTF-8");
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		key = sha.digest(key);
		// Truncating to 16 bytes gives AES-128. This key differs from getSecretKeySpec's key, so
		// their ciphertexts are not interchangeable.
		key = Arrays.copyOf(key, 16);
		return new SecretKeySpec(key, "AES");
	}

	protected String toHex(String key) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// digest() method called
		// to calculate message digest of an input
		// and return array of byte
		md.update(key.getBytes());
		byte[] byteData = md.digest();

		// convert the byte to hex format method 1
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < byteData.length; i++) {
			// Adding 0x100 and dropping the first digit keeps a leading zero: 0x0a becomes "10a",
			// then "0a".
			sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
		}

		return sb.toString();
	}

	/**
	 * Create : PRIME + Generator + Private key.
	 */
	public void create() {
		// The prime must be set first, because the generator is derived from it.
		setPrime(findPrime());
		setGenerator(findPrimeRoot(getPrime())); // generator g where g < p and gcd(g, p) == 1
		createPrivateKey();
	}

	/**
	 * Private key can be any non zero value.
	 */
	public void createPrivateKey() {
		setPrivateKey(new BigInteger(getBitLength() - 2, random));
	}

	/**
	 * Create Public key with prime & generator & private key as parameters.
	 */
	public BigInteger createPublicKey() {
		// If any of the three is missing, all three are regenerated, replacing the ones already
		// set.
		if (getPrime() == null || getGenerator() == null || getPrivateKey() == null) {
			create();
		}

		BigInteger result = getGenerator().modPow(getPrivateKey(), getPrime());
		setPublicKey(result);
		return result;
	}

	/**
	 * Create key of shared secret
	 */
	public BigInteger createSharedKey() {
		return createSharedKey(getOtherPublicKey());
	}

	/**
	 * Create key of shared secret
	 */
	public BigInteger createSharedKey(BigInteger publicOtherKey) {
		// Null leaves the stored keys unchanged. Otherwise the prime and private key must already
		// be set.
		if (publicOtherKey == null) {
			return null;
		}

		setOtherPublicKey(publicOtherKey);
		BigInteger keyShared = publicOtherKey.modPow(getPrivateKey(), getPrime());
		setSharedKey(keyShared);
		return keyShared;
	}

	public byte[] decode(String encodestr) throws Exception {
		return G_Base64Decoder.decode(encodestr);
	}

	/**
	 * Decrypt a Base64 encoded text with the shared key.
	 */
	public String decrypt(String text) throws Exception {
		// Null or blank input is returned unchanged and is not decoded.
		if (text == null || text.trim().length() == 0) {
			return text;
		}

		SecretKeySpec secretKeySpec = getSecretKeySpec();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);

		byte[] original = cipher.doFinal(decode(text));
		return new String(original, StandardCharsets.UTF_8);
	}

	public String encode(byte[] cyphered) throws Exception {
		return G_Base64Encoder.encodeToString(cyphered);
	}

	public String encrypt(String text) throws Exception {
		// Null or blank input is returned unchanged and is not encrypted.
		if (text == null || text.trim().length() == 0) {
			return text;
		}

		SecretKeySpec secretKeySpec = getSecretKeySpec();
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

		cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		return encode(encrypted);
	}

	/**
	 * Construct BigIntegers of a given bit length using specified random number generator.
	 */
	public BigInteger findPrime() {
		Random rnd = new Random();
		return new BigInteger(getBitLength(), getCertainty(), rnd);
	}

	/**
	 * Find primitive root for a given prime number.
	 * 
	 * @param p prime number
	 * @return Generator for a given prime a since gcd(a,p) == 1
	 */
	public BigInteger findPrimeRoot(BigInteger p) {
		// Returns the first candidate from 2001 upward that passes isPrimeRoot, or ZERO if none
		// passes below 100000000.
		int start = 2001;

		for (int i = start; i < 100000000; i++) {
			if (isPrimeRoot(BigInteger.valueOf(i), p)) {
				return BigInteger.valueOf(i);
			}
		}
		return BigInteger.ZERO;
	}

	/**
	 * Generate prime and generator (g) for key.
	 */
	public void generate() {
		create();
		createPublicKey();
	}

	public int getBitLength() {
		return bitLength;
	}

	public int getCertainty() {
		return certainty;
	}

	public BigInteger getGenerator() {
		return generator;
	}

	public BigInteger getOtherPublicKey() {
		return otherPublicKey;
	}

	public BigInteger getPrime() {
		return prime;
	}

	public BigInteger getPrivateKey() {
		return privateKey;
	}

	public BigInteger getPublicKey() {
		return publicKey;
	}

	public BigInteger getSharedKey() {
		return sharedKey;
	}

	/**
	 * Check prime number.
	 */
	public boolean isPrime(BigInteger r) {
		return miller_rabin(r);
	}

	/**
	 * Check whether g is primitive root for p or not.
	 * 
	 * <p>
	 * Check g^((p-1)/q) != 1 (mod p) for each found factor q of p-1.
	 * </p>
	 * 
	 * @param g Generator
	 * @param p Prime
	 * @return A boolean if g is a primitive root for p
	 */
	public boolean isPrimeRoot(BigInteger g, BigInteger p) {
		BigInteger totient = p.subtract(BigInteger.ONE);
		List<BigInteger> factors = primeFactors(totient);
		int j = factors.size();
		// For p = 7, the totient 6 has factors [2, 3]. With g = 3, 3^3 mod 7 = 6 and 3^2 mod 7 =
		// 2, so 3 passes. A repeated factor just repeats its test.
		for (int i = 0; i < j; i++) {
			BigInteger factor = factors.get(i);
			BigInteger t = totient.divide(factor);
			if (g.modPow(t, p).equals(BigInteger.ONE)) {
				return false;
			}
		}
		return true;
	}

	public void log() {
		Console.out.println("prime is " + getPrime());
		Console.out.println("generator is " + getGenerator());

		Console.out.println("private key is " + getPrivateKey());
		Console.out.println("public key is " + getPublicKey());
		Console.out.println("other public key is " + getOtherPublicKey());
		Console.out.println("shared key is " + getSharedKey());
	}

	/**
	 * Missing, null or empty entries keep the current value. Values are parsed as decimal. The
	 * keys match toJSONObject.
	 */
	public void obtain(Map<String, Object> map) {
		if (map == null) {
			return;
		}

		Object value;
		value = map.get("prime");
		if (value != null && value.toString().length() > 0)
			setPrime(new BigInteger(value.toString()));

		value = map.get("generator");
		if (value != null && value.toString().length() > 0)
			setGenerator(new BigInteger(value.toString()));

		value = map.get("privatekey");
		if (value != null && value.toString().length() > 0)
			setPrivateKey(new BigInteger(value.toString()));

		value = map.get("publickey");
		if (value != null && value.toString().length() > 0)
			setPublicKey(new BigInteger(value.toString()));

		value = map.get("sharedkey");
		if (value != null && value.toString().length() > 0)
			setSharedKey(new BigInteger(value.toString()));

		value = map.get("otherkey");
		if (value != null && value.toString().length() > 0)
			setOtherPublicKey(new BigInteger(value.toString()));
	}

	/**
	 * Uses trial division by 2 through 9999. For 12 it finds 2, then 2, and then stops on the
	 * prime quotient 3, giving [2, 2, 3]. For 1 it gives an empty list.
	 */
	public List<BigInteger> primeFactors(BigInteger number) {
		BigInteger n = number;
		BigInteger i = BigInteger.TWO;
		BigInteger limit = BigInteger.valueOf(10000);

		List<BigInteger> factors = new ArrayList<BigInteger>();
		while (!n.equals(BigInteger.ONE)) {
			if (n.mod(i).equals(BigInteger.ZERO)) {
				factors.add(i);
				n = n.divide(i);
				/*
				 * Stop as soon as the remaining quotient is prime, so a large prime factor is not searched by trial division.
				 */
				if (isPrime(n)) {
					factors.add(n);
					break;
				}
			} else {
				i = i.add(BigInteger.ONE);
				if (i.equals(limit)) {
					break;
				}
			}
		}
		return factors;
	}

	public void setBitLength(int bitLength) {
		this.bitLength = bitLength;
	}

	public void setCertainty(int certainty) {
		this.certainty = certainty;
	}

	public void setGenerator(BigInteger generator) {
		this.generator = generator;
	}

	public void setOtherPublicKey(BigInteger otherPublicKey) {
		this.otherPublicKey = otherPublicKey;
	}

	public void setPrime(BigInteger prime) {
		this.prime = prime;
	}

	public void setPrivateKey(BigInteger privateKey) {
		this.privateKey = privateKey;
	}

	public void setPublicKey(BigInteger publicKey) {
		this.publicKey = publicKey;
	}

	public void setSharedKey(BigInteger sharedKey) {
		this.sharedKey = sharedKey;
	}

	public JSONObject toJSONObject() {
		return toJSONObject(false);
	}

	/**
	 * Values are decimal strings, or null when unset. Passing true leaves out the private key.
	 */
	public JSONObject toJSONObject(boolean withOutPrivateKey) {
		JSONObject json = new JSONObject();

		json.put("prime", prime == null ? null : prime.toString());
		json.put("generator", generator == null ? null : generator.toString());

		if (!withOutPrivateKey) {
			json.put("privatekey", privateKey == null ? null : privateKey.toString());
		}

		json.put("publickey", publicKey == null ? null : publicKey.toString());
		json.put("sharedkey", sharedKey == null ? null : sharedKey.toString());
		json.put("otherkey", otherPublicKey == null ? null : otherPublicKey.toString());

		return json;
	}

	public String toJSONString() {
		return toJSONObject().toString();
	}
}
