/*
 * Holds a fixed set of vSphere privilege identifiers, each in the dotted Category.Privilege form.
 * They cover alarms, encryption, datastores, distributed switch ports, folders, tagging, networks,
 * resources and migration, storage profiles, virtual machine configuration, guest operations,
 * power, inventory, provisioning, snapshots and vApps.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VMWareRequiredPermissions
{
	
	/**
	 * The field cannot be reassigned, but it holds an ArrayList copy of the Arrays.asList result
	 * rather than the fixed-size list itself. Elements can therefore be added or removed at
	 * runtime, and every reader of this static field sees that change. Order follows the literal
	 * below and has no other meaning in this class.
	 */
	public final static List<String> permissionList = new ArrayList<>(Arrays.asList(
			"Alarm.Acknowledge",
			"Alarm.SetStatus",
			"Cryptographer.AddDisk",
			"Cryptographer.Access",
			"Cryptographer.Encrypt",
			"Cryptographer.EncryptNew",
			"Cryptographer.ManageEncryptionPolicy",
			"Cryptographer.Migrate",
			"Datastore.AllocateSpace",
			"Datastore.Browse",
			"Datastore.FileManagement",
			"Datastore.Delete",
			"Datastore.DeleteFile",
			"Datastore.UpdateVirtualMachineFiles",
			"DVSwitch.PortSetting",
			"DVSwitch.PortConfig",
			"Folder.Create",
			"Global.CancelTask",
			"Global.ManageCustomFields",
			"Global.SetCustomField",
			"Host.Config.Storage",
			"InventoryService.Tagging.AttachTag",
			"InventoryService.Tagging.CreateTag",
			"InventoryService.Tagging.CreateCategory",
			"InventoryService.Tagging.ModifyUsedByForTag",
			"InventoryService.Tagging.ModifyUsedByForCategory",
			"Network.Assign",
			"Resource.ApplyRecommendation",
			"Resource.AssignVAppToPool",
			"Resource.AssignVMToPool",
			"Resource.ColdMigrate",
			"Resource.HotMigrate",
			"Resource.QueryVMotion",
			"StorageProfile.Update",
			"StorageProfile.View",
			"VirtualMachine.Config.AddExistingDisk",
			"VirtualMachine.Config.AddNewDisk",
			"VirtualMachine.Config.AddRemoveDevice",
			"VirtualMachine.Config.AdvancedConfig",
			"VirtualMachine.Config.ChangeTracking",
			"VirtualMachine.Config.CPUCount",
			"VirtualMachine.Config.DiskLease",
			"VirtualMachine.Config.EditDevice",
			"VirtualMachine.Config.Memory",
			"VirtualMachine.Config.RawDevice",
			"VirtualMachine.Config.ReloadFromPath",
			"VirtualMachine.Config.RemoveDisk",
			"VirtualMachine.Config.Rename",
			"VirtualMachine.Config.Settings",
			"VirtualMachine.GuestOperations.Execute",
			"VirtualMachine.GuestOperations.Modify",
			"VirtualMachine.GuestOperations.Query",
			"VirtualMachine.Interact.Backup",
			"VirtualMachine.Interact.PowerOff",
			"VirtualMachine.Interact.PowerOn",
			"VirtualMachine.Inventory.Delete",
			"VirtualMachine.Inventory.Register",
			"VirtualMachine.Inventory.Unregister",
			"VirtualMachine.Provisioning.DiskRandomRead",
			"VirtualMachine.Provisioning.DiskRandomAccess",
			"VirtualMachine.Provisioning.GetVmFiles",
			"VirtualMachine.Provisioning.PutVmFiles",
			"VirtualMachine.Provisioning.MarkAsTemplate",
			"VirtualMachine.Provisioning.MarkAsVM",
			"VirtualMachine.State.CreateSnapshot",
			"VirtualMachine.State.RevertToSnapshot",
			"VirtualMachine.State.RemoveSnapshot",
			"VApp.AssignVM",
			"VApp.AssignResourcePool",
			"VApp.AssignVApp",
			"VApp.Create",
			"VApp.Delete",
			"VApp.PowerOff",
			"VApp.PowerOn",
			"VApp.Rename",
			"VApp.Unregister",
			"VApp.ResourceConfig"));

}
