/*
 * Creates, reads, updates and deletes stored identity keys, turning request parameters into DTOs
 * saved through the injected DAO and turning DTOs back into API objects with plain-text values.
 * Secrets, passphrases, private keys and a combined admin-password/client-secret value are
 * encrypted with settings kept in the DTO's serialized properties JSON, and each decrypt helper
 * reads that same JSON back. SSH key material is generated or parsed with JSch, checked against an
 * optional public key, and written out as text. Creation and modification reject a name-plus-type
 * combination that another stored record already has.
 */
package com.seldevel.ecx.identitymanagementprovider.impl;

import com.seldevel.ecx.identitymanagementprovider.exception.IdentityInvalidInputException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyDoesNotExistException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyExistsException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyGenerateException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyLoadException;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyModifyParams;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.KeyPair;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IdentityKeyDTO;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentitymanagementProviderKey {

    /**
     * Used only as the context for KeyPair load and generate calls.
     */
    @Autowired
    private JSch jsch;
    
    @Autowired
    private IdentityKeyDAO identityKeyDAO;
    
    /**
     * Used only by decryptPrivatekey, for records that have a private key but a null properties
     * JSON.
     */
    private static final String passphase = "PLACEHOLDER_PASSPHRASE";
    /**
     * Key length that genOrLoadKey applies when the request gives none.
     */
    private static final int          DEFAULT_KEY_LEN = 1024;
    /**
     * Joins the admin password and client secret into one string before encryption;
     * decryptExchangeSecret splits the decrypted text at its first occurrence.
     */
    private static final String HYPHEN_CHARS = "====separator====";

	/**
	 * Parses keyId as a long, so a non-numeric id throws NumberFormatException; a missing record
	 * becomes IdentityKeyDoesNotExistException, and the result carries every stored secret
	 * decrypted.
	 */
	public IdentityKey getKey(String keyId){
		IdentityKeyDTO dto = readFromDB(keyId);
		return convertFromDTO(dto);
	}
	/**
	 * Builds a DTO according to key type. The access/secret types keep an encrypted secret, the
	 * passphrase type keeps an encrypted passphrase, and the tenant types keep an encrypted
	 * combined secret. Any other type becomes an SSH key, which is stored from a public key alone
	 * or generated or loaded as a key pair.
	 */
	public IdentityKey createKey(IdentityKeyCreateParams p, boolean skipChecking){
		IdentityKeyDTO            dto = null;
		String privateKeyToBeReturned = null;
		// A null key type throws NullPointerException here; the flag decides both the
		// public-key-only branch and whether a private key is returned instead of stored.
		boolean isAuthorizedKey       = p.getKeytype().equalsIgnoreCase("ssh_authorized_key");
		switch(p.getKeytype()){
		    case "iam_key":
		    case "aws_key":
		    case "ossm_key":
			   dto = new IdentityKeyDTO();
			   dto.setType(p.getKeytype());
			   if (p.getComment() != null)
				   dto.setComment(p.getComment());
			   dto.setName(p.getName());
		       dto.setAccess(p.getAccess());
		       dto.setSecret(p.getSecret());
		       // Replaces the plain secret with its encrypted form and writes the encryption
		       // settings into the DTO's properties.
		       this.encryptSecret(dto);
		       break;
		    case "velero_enc_key":
		    	dto = new IdentityKeyDTO();
				dto.setType(p.getKeytype());
		    	dto = new IdentityKeyDTO();
		    	dto.setName(p.getName());
		    	dto.setType(p.getKeytype());
		    	dto.setPassphrase(p.getPassphrase());
		        this.encryptPassphrase(dto);
		        break;
		    case "exch_key":
		    case "azurevm_key":
		    	    dto = new IdentityKeyDTO();
					dto.setType(p.getKeytype());
					if (p.getComment() != null)
						dto.setComment(p.getComment());
					dto.setName(p.getName());
				    dto.setTenant(p.getTenant());
				    dto.setTenantID(p.getTenantID());
				    dto.setAdminUser(p.getAdminUser());
				    dto.setAdminUserPass(p.getAdminUserPass());
				    dto.setClientID(p.getClientID());
				    dto.setClientSecret(p.getClientSecret());
				    dto.setSubscriptionID(p.getSubscriptionID());
				    // After this call, adminUserPass and clientSecret both hold the same
				    // ciphertext of the two values joined by the separator.
				    this.encryptExchangeSecret(dto);
				    break;
			default:{
				   // An authorized key given only as a public key is stored as is, with no
				   // fingerprint, algorithm or length. An authorized key that comes with a private
				   // key, or with no key at all, goes through loading or generation like the other
				   // SSH types.
				   if(isAuthorizedKey && p.getPublickey() != null && p.getPrivatekey() == null){
					   dto = new IdentityKeyDTO();
					   dto.setType(p.getKeytype());
					   dto.setPublickey(p.getPublickey());
					   dto.setName(p.getName());
					   if (p.getComment() != null)
						      dto.setComment(p.getComment());
					   if (p.getUser() != null)
						      dto.setUser(p.getUser());			   
				   }else{
					   dto = genOrLoadKey(p);
				   }
			}
		}
		
		// The check runs before the insert, so a name-and-type clash throws
		// IdentityKeyExistsException and nothing is written.
		if (skipChecking == false)
		     this.verifyDuplication(dto, false);		
		
		// For an authorized key with a private half, the private key is decrypted for the response
		// and then cleared from the DTO. Only the public key, fingerprint and properties are
		// persisted.
		if (isAuthorizedKey && dto.getPrivatekey() != null){
			//the private key will be returned for generated SSH Authorized Key
			this.decryptPrivatekey(dto);
			privateKeyToBeReturned = dto.getPrivatekey();
			dto.setPrivatekey(null);
		}
		
		// Re-reads the new row by its generated id, so the result matches what the DAO stored,
		// then reattaches the private key that was kept out of storage.
		Long id = this.identityKeyDAO.create(dto);
		IdentityKey key = this.getKey(id.toString());
		if (isAuthorizedKey && privateKeyToBeReturned != null)
			key.setPrivatekey(privateKeyToBeReturned);
			
		return key;
	}
    /**
     * Decrypts every stored record, so the array carries plain-text secrets and private keys; an
     * empty store gives an empty array.
     */
    public IdentityKey[] getKeys(){
		List<IdentityKey> keys = new ArrayList<IdentityKey>();
		List<IdentityKeyDTO> dtos  = identityKeyDAO.listAll();
		for( IdentityKeyDTO dto : dtos){
			IdentityKey key = convertFromDTO(dto);
			keys.add(key);
		}
		return keys.toArray(new IdentityKey[0]);
	}
    
	/**
	 * Returns the decrypted private key of whichever record listAll returns first, or null when
	 * nothing is stored.
	 */
	public String getPrivateKey() {
		List<IdentityKeyDTO> xList = this.identityKeyDAO.listAll();
		if (xList.isEmpty())
			return null;
		IdentityKeyDTO pair = xList.get(0);
		this.decryptPrivatekey(pair);
		return pair.getPrivatekey(); 
	}
    
	/**
	 * Only non-null fields are applied, so null means keep the stored value; an empty passphrase
	 * is also ignored.
	 */
	public IdentityKey modifyKey(String keyId, IdentityKeyModifyParams p){
		IdentityKeyDTO dto = readFromDB(Long.valueOf(Long.parseLong(keyId)));
		if (p.getName() != null)
			dto.setName(p.getName());
		if (p.getComment() != null)
			dto.setComment(p.getComment());
		if (p.getUser() != null)
			dto.setUser(p.getUser());
		if (p.getAccess() != null)
			dto.setAccess(p.getAccess());
		if (p.getSecret() != null){
			dto.setSecret(p.getSecret());
			encryptSecret(dto);
		}
		
		if (p.getPassphrase() != null && !p.getPassphrase().isEmpty()){
			dto.setPassphrase(p.getPassphrase());
		    encryptPassphrase(dto);
		}
		
		if (p.getAdminUser() != null)
			dto.setAdminUser(p.getAdminUser());
		if (p.getClientID() != null)
			dto.setClientID(p.getClientID());
		if (p.getTenant() != null)
			dto.setTenant(p.getTenant());
		if (p.getTenantID() != null)
			dto.setTenantID(p.getTenantID());
		if (p.getSubscriptionID() != null)
			dto.setSubscriptionID(p.getSubscriptionID());
		
		// Both exchange values share one ciphertext, so the stored pair is decrypted first to
		// recover the untouched half, then both are re-encrypted together. Without the decrypt,
		// the other half would be encrypted a second time.
		if (p.getAdminUserPass() != null){
			decryptExchangeSecret(dto);
			dto.setAdminUserPass(p.getAdminUserPass());
			encryptExchangeSecret(dto);
		}
		
		if (p.getClientSecret() != null){
			decryptExchangeSecret(dto);
			dto.setClientSecret(p.getClientSecret());
			encryptExchangeSecret(dto);
		}
		
		// A new private key must load with JSch, decrypt with the given passphrase if it is
		// encrypted, and match the optional public key. It is then written out without a
		// passphrase and encrypted with fresh properties.
		if (p.getPrivatekey() != null){
		   KeyPair kp = null;
		   try{
			   kp = KeyPair.load(jsch, p.getPrivatekey().getBytes(), null);
			   if (kp == null)
				   throw new IdentityKeyLoadException("please click the help icon to see the requirements of the SSH keys.");
		   	  if (kp.isEncrypted()){
				 if (p.getPassphrase() == null || p.getPassphrase().isEmpty())
					   throw new IdentityKeyLoadException("the private key is encrypted. Please enter passphrase of the key.");
				 else if (kp.decrypt(p.getPassphrase()) == false)
					     throw new IdentityKeyLoadException("failed to decrypt the private key. Please check the passphrase.");
		     }
		   }
		   catch(JSchException e){
			   throw new IdentityKeyLoadException("please click the help icon to see the requirements of the SSH keys.", e);
		   }
		   
		   if (p.getPublickey() != null && !p.getPublickey().isEmpty()){
			   try{
				  KeyPair kp2 = KeyPair.load(jsch,  null, p.getPublickey().getBytes());
				  if (kp2 == null || kp2.getPublicKeyBlob() == null)
					 throw new IdentityKeyLoadException("can not load the public key.");
				  if(!Arrays.equals(kp.getPublicKeyBlob(), kp2.getPublicKeyBlob()))
					 throw new IdentityKeyLoadException("the public key doesn't match the private key.");
			   }
			   catch(JSchException e){
				   throw new IdentityKeyLoadException("can not load the public key.", e);
			   }
		   }
		   if(kp != null){
			   dto.setFingerprint(kp.getFingerPrint());
			   ByteArrayOutputStream baos = new ByteArrayOutputStream();
			   kp.writePrivateKey(baos, null);
			   this.setInitialProperties(dto);	
			   dto.setPrivatekey(baos.toString());
			   this.encryptPrivatekey(dto);
			   // Authorized keys keep only their public part in storage, as in createKey.
			   if ("ssh_authorized_key".equalsIgnoreCase(dto.getType()))
				   dto.setPrivatekey(null);
			   
			   // Clears the buffer so the public key text does not follow the private key text.
			   baos.reset();
			   kp.writePublicKey(baos, p.getComment());   
			   dto.setPublickey(baos.toString());
		  }
		}
		
		// isUpdate true skips the record with the same id, so a key that keeps its own name does
		// not clash with itself.
		this.verifyDuplication(dto, true);
		identityKeyDAO.update(dto);
		return this.getKey(keyId);
	}
    
	/**
	 * A non-numeric id throws NumberFormatException; a missing record becomes
	 * IdentityKeyDoesNotExistException with the id in its message.
	 */
	public void deleteKey(String keyId){
		try{
			identityKeyDAO.delete(Long.parseLong(keyId));
		}
		catch (XSBRecordDoesNotExistException e){
		  String msg = "id (" + keyId.toString() + ")";
		  IdentityKeyDoesNotExistException ex = new IdentityKeyDoesNotExistException(msg, e);
		  throw ex;
		}
	}
	
	/**
	 * Defaults the algorithm to RSA and the length to 1024 by writing them back into the params.
	 * valueOf is case-sensitive and throws IllegalArgumentException for a name that is not an
	 * IdentityKeyAlgorithm constant.
	 */
	private IdentityKeyDTO genOrLoadKey(IdentityKeyCreateParams p){
		KeyPair kp              = null;
		
		if (p.getKeyalgorithm() == null)
			p.setKeyalgorithm("RSA");
		else if (p.getKeyalgorithm().equalsIgnoreCase("ERROR"))
			 throw(new IdentityInvalidInputException("keyalgorithm"));
		
		IdentityKeyDTO.IdentityKeyAlgorithm keyalgorithm = IdentityKeyDTO.IdentityKeyAlgorithm.valueOf(p.getKeyalgorithm());
		
		if (p.getLength() == null)
			p.setLength(DEFAULT_KEY_LEN);
		
		if (p.getPrivatekey() != null){
		   try{
			   kp = KeyPair.load(jsch, p.getPrivatekey().getBytes(), null);
			   if (kp == null){
				   throw new IdentityKeyLoadException("please click the help icon to see the requirements of the SSH keys.");
			   }
		   	  if (kp.isEncrypted()){
				 if (p.getPassphrase() == null || p.getPassphrase().isEmpty()){
					   throw new IdentityKeyLoadException("the private key is encrypted. Please enter passphrase of the key.");
				 }
				 else if (kp.decrypt(p.getPassphrase()) == false){
					   throw new IdentityKeyLoadException("failed to decrypt the private key. Please check the passphrase.");
				 }
			  }
		   }
		   catch(JSchException e){
			   throw new IdentityKeyLoadException("please click the help icon to see the requirements of the SSH keys.", e);
		   }
		}
		else{
		   try{		   
			   // The enum ordinal is passed as JSch's key type, so the order of the
			   // IdentityKeyAlgorithm constants must line up with JSch's type numbers.
			   kp = KeyPair.genKeyPair(jsch, keyalgorithm.ordinal(), p.getLength());
			   if (kp == null){
				   throw new IdentityKeyGenerateException("can not generate the key pair.");
			   }
		   }
		   catch(JSchException e){
			   throw new IdentityKeyGenerateException("can not generate the key pair.", e);
		   }
		}
		
		// An optional public key must carry the same key blob as the loaded or generated pair; the
		// comparison ignores the comment in the public key text.
		if (p.getPublickey() != null && !p.getPublickey().isEmpty()){
			   try{
				  KeyPair kp2 = KeyPair.load(jsch,  null, p.getPublickey().getBytes());
				  if (kp2 == null || kp2.getPublicKeyBlob() == null){
					 throw new IdentityKeyLoadException("can not load the public key.");
				  }
				  if(!Arrays.equals(kp.getPublicKeyBlob(), kp2.getPublicKeyBlob())){
					 throw new IdentityKeyLoadException("the public key doesn't match the private key.");
				  }
			   }
			   catch(JSchException e){
				   throw new IdentityKeyLoadException("can not load the public key.", e);
			   }
		 }
		
		IdentityKeyDTO dto = new IdentityKeyDTO();
		dto.setKeyalgorithm(keyalgorithm);
		dto.setLength(p.getLength());
		if (p.getName() != null)
			dto.setName(p.getName());
		if (p.getComment() != null)
			dto.setComment(p.getComment());
		
		dto.setFingerprint(kp.getFingerPrint());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		kp.writePrivateKey(baos, null);
		// The DTO is new, so fresh properties are set before the private key is encrypted, and the
		// encrypt step records its own settings there.
		this.setInitialProperties(dto);			
		dto.setPrivatekey(baos.toString());
		this.encryptPrivatekey(dto);
		
		baos.reset();
		// The request comment becomes the trailing comment of the public key text.
		kp.writePublicKey(baos, p.getComment());		
		dto.setPublickey(baos.toString());
		
		dto.setType(p.getKeytype());
		dto.setUser(p.getUser());
		
		return(dto);		
	}
	
	/**
	 * Compares name and type concatenated, ignoring case, against every stored record. For
	 * example, a new key named Backup of type iam_key clashes with a stored key named backup of
	 * type IAM_KEY.
	 */
	private void verifyDuplication(IdentityKeyDTO dtoTarget, boolean isUpdate){
		List<IdentityKeyDTO> dtos  = identityKeyDAO.listAll();
		for( IdentityKeyDTO dto : dtos){
			if ( isUpdate && dto.getId() != null && 
					          dtoTarget.getId() != null &&
					          dto.getId().longValue() == dtoTarget.getId().longValue()){
				//do not check duplication for modifying operation
			}
			else {
		        if ( (dtoTarget.getName() + dtoTarget.getType()).equalsIgnoreCase(dto.getName() + dto.getType()))
			          throw new IdentityKeyExistsException();
			}
		}
	}
	
	private IdentityKeyDTO readFromDB(String id){
		return readFromDB(Long.valueOf(Long.parseLong(id)));
	}
	
	/**
	 * Turns the DAO's not-found exception into IdentityKeyDoesNotExistException and keeps the
	 * original exception as its cause.
	 */
	private IdentityKeyDTO readFromDB(Long id){
		IdentityKeyDTO dto = null;
		try{
		  dto = identityKeyDAO.read(id);	
		}
		catch (XSBRecordDoesNotExistException e){
		  String msg = "id (" + id.toString() + ")";
		  IdentityKeyDoesNotExistException ex = new IdentityKeyDoesNotExistException(msg, e);
		  throw ex;
		}
		return dto;
	}

	/**
	 * Decrypts fields inside the DTO it is given, so that DTO holds plain text afterwards and must
	 * not be saved again. Each decrypt helper leaves its field as stored when properties is null;
	 * the private key is the exception and uses the fixed-passphrase fallback.
	 */
	private IdentityKey convertFromDTO(IdentityKeyDTO dto){
		IdentityKey key = new IdentityKey();
		key.setId(String.valueOf(dto.getId()));
		key.setName(dto.getName());
		key.setComment(dto.getComment());
		key.setFingerprint(dto.getFingerprint());
		key.setLength(dto.getLength());	
		
		//the private key is returned in plain text
		this.decryptPrivatekey(dto);
		key.setPrivatekey(dto.getPrivatekey());
		
		key.setPublickey(dto.getPublickey());
		if (dto.getKeyalgorithm() != null)
			key.setKeyalgorithm(dto.getKeyalgorithm().toString());
		key.setKeytype(dto.getType());
		key.setUser(dto.getUser());
		key.setAccess(dto.getAccess());
		this.decryptSecret(dto);
		key.setSecret(dto.getSecret());
		key.setPassphrase(dto.getPassphrase());
		this.decryptPassphrase(dto);
		key.setPassphrase(dto.getPassphrase());
		key.setSubscriptionID(dto.getSubscriptionID());
		this.decryptExchangeSecret(dto);
		key.setAdminUser(dto.getAdminUser());
		key.setAdminUserPass(dto.getAdminUserPass());
		key.setClientID(dto.getClientID());
		key.setClientSecret(dto.getClientSecret());
		key.setTenant(dto.getTenant());
		key.setTenantID(dto.getTenantID());
		
		return key;
	}
	
	/**
	 * PasswordUtils encrypts using the deserialized properties object, which is serialized back
	 * afterwards so the settings travel with the record.
	 */
	private void encryptSecret(IdentityKeyDTO dto) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		String encryptedSecret = PasswordUtils.encryptPassword(dto.getSecret(), resProps);
		dto.setSecret(encryptedSecret);
		dto.setProperties(resProps.serializeAsJSON());
	}

	/**
	 * A null properties JSON means no encryption settings, so the secret is returned as stored.
	 */
	private void decryptSecret(IdentityKeyDTO dto) {
		if (dto.getProperties() != null){
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedSescret = PasswordUtils.decryptPassword(dto.getSecret(), resProps);
			dto.setSecret(decryptedSescret);
			dto.setProperties(resProps.serializeAsJSON());
		}
	}
	
	private void encryptPassphrase(IdentityKeyDTO dto) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		String encryptedPassphrase = PasswordUtils.encryptPassword(dto.getPassphrase(), resProps);
		dto.setPassphrase(encryptedPassphrase);
		dto.setProperties(resProps.serializeAsJSON());
	}

	private void decryptPassphrase(IdentityKeyDTO dto) {
		if (dto.getProperties() != null){
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedPassphrase = PasswordUtils.decryptPassword(dto.getPassphrase(), resProps);
			dto.setPassphrase(decryptedPassphrase);
			dto.setProperties(resProps.serializeAsJSON());
		}
	}

	
	private void encryptPrivatekey(IdentityKeyDTO dto) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		String encryptedPrivatekey = PasswordUtils.encryptPassword(dto.getPrivatekey(), resProps);
		dto.setPrivatekey(encryptedPrivatekey);
		dto.setProperties(resProps.serializeAsJSON());
	}

	/**
	 * Records with properties use PasswordUtils; those without properties but with a private key
	 * use AES with the class constant; a record with neither is left untouched.
	 */
	private void decryptPrivatekey(IdentityKeyDTO dto) {
		if (dto.getProperties() != null){
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedPrivatekey = PasswordUtils.decryptPassword(dto.getPrivatekey(), resProps);
			dto.setPrivatekey(decryptedPrivatekey);
			dto.setProperties(resProps.serializeAsJSON());
		}else if (dto.getPrivatekey() != null){
			//keys without a property field specifying the encryption are decrypted with the fixed passphrase
			String decryptedPrivateKey = AESSimple.decrypt(passphase, dto.getPrivatekey());
			dto.setPrivatekey(decryptedPrivateKey);
		}
	}

	
	/**
	 * Replaces any existing properties with a new, empty ResourceProperties serialized as JSON.
	 */
	private void setInitialProperties(IdentityKeyDTO dto){
		ResourceProperties resProperties = new ResourceProperties();		
		dto.setProperties(resProperties.serializeAsJSON());
	}
	
	/**
	 * Splits the decrypted text at the first separator: the text before it becomes the admin
	 * password and the text after it becomes the client secret. For example, pw plus separator
	 * plus cs yields pw and cs. If the separator is missing, indexOf returns -1 and substring
	 * throws.
	 */
	private void decryptExchangeSecret(IdentityKeyDTO dto) {
		if (dto.getProperties() != null && dto.getAdminUserPass() != null){
			ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
			String decryptedSescret = PasswordUtils.decryptPassword(dto.getAdminUserPass(), resProps);
			String adminUserPass = decryptedSescret.substring(0, decryptedSescret.indexOf(HYPHEN_CHARS));
			String clientSecret  = decryptedSescret.substring(decryptedSescret.indexOf(HYPHEN_CHARS) + HYPHEN_CHARS.length());
			dto.setAdminUserPass(adminUserPass);
			dto.setClientSecret(clientSecret);
			dto.setProperties(resProps.serializeAsJSON());
		}
	}

	/**
	 * Java string concatenation turns a null value into the text null, so a missing half decrypts
	 * later as the literal string null.
	 */
	private void encryptExchangeSecret(IdentityKeyDTO dto) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		String exchangeSecret = dto.getAdminUserPass() + HYPHEN_CHARS + dto.getClientSecret();
		String encryptedSecret = PasswordUtils.encryptPassword(exchangeSecret, resProps);
		dto.setAdminUserPass(encryptedSecret);
		dto.setClientSecret(encryptedSecret);
		dto.setProperties(resProps.serializeAsJSON());
	}
}
